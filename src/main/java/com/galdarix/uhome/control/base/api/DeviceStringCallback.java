package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * 获取设备string数据回调.
 *
 */
public interface DeviceStringCallback {

    /**
     * 获取设备string数据回调.
     *
     * @param error   the code
     * @param message 设备string数据
     */
    public void onDeviceStringResult(ErrorConst error, String message);
}
