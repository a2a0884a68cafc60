package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.DeviceBindWindowNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * Handles DeviceBindWindowNotify and routes it through notifyDeviceBindWindow. That call takes a
 * String sn, so getSn() on this notify has to supply a String.
 */
public class DeviceBindWindowHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceBindWindowNotify deviceBindWindowNotify = (DeviceBindWindowNotify) notify;
        // Queued for the main thread, so listeners run after this method returns.
        NotifyDispatcher.getInstance().notifyDeviceBindWindow(deviceBindWindowNotify.getDevId(),
                deviceBindWindowNotify.getSn(), deviceBindWindowNotify.getErr(), deviceBindWindowNotify.getFrom());
        uSDKLogger.i("notify device bindwind msg: " + deviceBindWindowNotify.toString());
    }
}
