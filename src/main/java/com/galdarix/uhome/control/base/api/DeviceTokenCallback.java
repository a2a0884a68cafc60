package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * DeviceTokenInfo 获取结果回调.
 *
 */
public interface DeviceTokenCallback {

    /**
     * Device token 回调.
     * 获取Device token信息结果回调
     *
     * @param error      the code
     * @param deviceTokenInfo the device token info
     */
    public void onDeviceTokenInfoArray(ErrorConst error, DeviceTokenInfo[] deviceTokenInfo);

    /**
     * 获取Device token信息出错回调
     *
     * @param error   错误信息
     * @param message 提示信息
     */
    public void onDeviceTokenError(ErrorConst error, String message);
}
