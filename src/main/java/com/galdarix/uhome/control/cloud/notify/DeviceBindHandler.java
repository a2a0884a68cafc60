/*
 * Forwards a device bind notification's token, device id and type id to the dispatcher, then logs
 * the device and type ids.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.DeviceBindNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * 设备绑定成功通知
 */
public class DeviceBindHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceBindNotify bindNotify = (DeviceBindNotify) notify;
        CloudNotifyDispatcher.getInstance().onDeviceBind(bindNotify.getToken(), bindNotify.getDevId(), bindNotify.getTypeId());
        // Only devId and typeId are logged; the token is left out.
        uSDKLogger.d("notify device bind msg: devId=%s typeId=%s", bindNotify.getDevId(), bindNotify.getTypeId());
    }
}
