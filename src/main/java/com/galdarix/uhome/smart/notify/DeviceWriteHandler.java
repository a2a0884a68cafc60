/*
 * Forwards a device write notification's device id, sn, name, value and source to every
 * DeviceNotifier's onDeviceWrite, and then logs the notification.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.DeviceWriteNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceWriteHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceWriteNotify deviceWriteNotify = (DeviceWriteNotify) notify;
        // name and value are both Strings, so this argument order is the only thing that keeps
        // them apart for listeners.
        NotifyDispatcher.getInstance().notifyDeviceWrite(deviceWriteNotify.getDevId(), deviceWriteNotify.getSn(),
                deviceWriteNotify.getName(), deviceWriteNotify.getValue(), deviceWriteNotify.getFrom());
        uSDKLogger.i("notify device write msg: " + deviceWriteNotify.toString());
    }
}
