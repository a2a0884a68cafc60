package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * 获取设备的Token接口回调.
 *
 */
public interface DeviceTokenListener {

    /**
     * 获取设备Token回调.
     *
     * @param error      the code
     * @param deviceToken 设备Token
     */
    void onDeviceTokenGet(ErrorConst error, String deviceToken);
}
