/*
 * Forwards a device unbind notification's token and device id to the dispatcher, then logs the
 * device id.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.DeviceUnbindNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * 设备解绑成功通知
 */
public class DeviceUnbindHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceUnbindNotify unbindNotify = (DeviceUnbindNotify) notify;
        CloudNotifyDispatcher.getInstance().onDeviceUnbind(unbindNotify.getToken(), unbindNotify.getDevId());
        // Only devId is logged; the token is left out.
        uSDKLogger.d("notify device unbind msg: devId=%s", unbindNotify.getDevId());
    }
}
