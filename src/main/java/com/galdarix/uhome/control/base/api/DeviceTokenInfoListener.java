package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * 单个Device token 回调
 *
 */
public interface DeviceTokenInfoListener {

    /**
     * Device token 回调.
     * 获取Device token信息结果回调
     *
     * @param error      the code
     * @param deviceTokenInfo the device token info
     */
    public void onDeviceTokenInfoList(ErrorConst error, DeviceTokenInfo[] deviceTokenInfo);
}
