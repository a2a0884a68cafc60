/*
 * Forwards a Wi-Fi delete-device notification's MAC and source to every WifiNotifier's
 * onWifiDelDevice, and then logs the notification.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.WifiDelDeviceNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class WifiDelDeviceHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        // A notify of another type fails this cast before any dispatch or logging.
        WifiDelDeviceNotify wifiDelDeviceNotify = (WifiDelDeviceNotify) notify;
        NotifyDispatcher.getInstance().notifyWifiDelDevice(wifiDelDeviceNotify.getWifiMac(),
                wifiDelDeviceNotify.getFrom());
        uSDKLogger.i("notify wifi del device msg: " + wifiDelDeviceNotify.toString());
    }
}
