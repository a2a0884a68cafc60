package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.DeviceCloudMsgNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * Handles DeviceCloudMsgNotify and routes it through notifyDeviceCloudMsg. That call takes the
 * int arguments in the order err, then sn.
 */
public class DeviceCloudMsgHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceCloudMsgNotify deviceCloudMsgNotify = (DeviceCloudMsgNotify) notify;
        // Queued for the main thread, so the log below may come first.
        NotifyDispatcher.getInstance().notifyDeviceCloudMsg(deviceCloudMsgNotify.getDevId(),
                deviceCloudMsgNotify.getErr(),deviceCloudMsgNotify.getSn(), deviceCloudMsgNotify.getFrom());
        uSDKLogger.i("notify device cloud msg msg: " + deviceCloudMsgNotify.toString());
    }
}
