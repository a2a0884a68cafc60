package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * 设备绑定信息获取回调.
 *
 */
public interface DeviceBindInfoListener {

    /**
     * 设备绑定信息获取回调.
     *
     * @param error    the code
     * @param bindCode 绑定信息
     */
    void onDeviceBindInfoGet(ErrorConst error, String bindCode);
}
