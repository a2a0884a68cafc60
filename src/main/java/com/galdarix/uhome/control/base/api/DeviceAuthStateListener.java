package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * 获取设备鉴权状态接口回调.
 *
 */
public interface DeviceAuthStateListener {

    /**
     * 获取设备鉴权状态回调.
     *
     * @param error      the code
     * @param authState 鉴权状态，true：设备已鉴权，false：设备未鉴权
     */
    void onGetDeviceAuthState(ErrorConst error, boolean authState);
}
