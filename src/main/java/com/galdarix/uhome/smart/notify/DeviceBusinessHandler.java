/*
 * Decodes a device business notification's Base64 data into bytes and hands them, with the device
 * id, type and source, to every DeviceNotifier's onDeviceBusiness, and then logs the notification.
 */
package com.galdarix.uhome.smart.notify;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.DeviceBusinessNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceBusinessHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceBusinessNotify businessNotify = (DeviceBusinessNotify) notify;
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, so nothing is
        // dispatched; for example "AQID" decodes to the three bytes 1, 2, 3.
        byte[] data = Base64.decode(businessNotify.getData().getBytes(),Base64.NO_WRAP);
        NotifyDispatcher.getInstance().notifyDeviceBusiness(businessNotify.getDevId(),
                businessNotify.getType(), data, businessNotify.getFrom());
        uSDKLogger.i("notify device business msg: " + businessNotify.toString());
    }
}
