/*
 * Forwards a device read notification's device id, sn, name and source to every DeviceNotifier's
 * onDeviceRead, and then logs the notification.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.DeviceReadNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceReadHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceReadNotify deviceReadNotify = (DeviceReadNotify) notify;
        // Dispatch comes before logging, so the log entry is written after the event has been
        // handed to the dispatcher.
        NotifyDispatcher.getInstance().notifyDeviceRead(deviceReadNotify.getDevId(),
                deviceReadNotify.getSn(), deviceReadNotify.getName(), deviceReadNotify.getFrom());
        uSDKLogger.i("notify device read msg: " + deviceReadNotify.toString());
    }
}
