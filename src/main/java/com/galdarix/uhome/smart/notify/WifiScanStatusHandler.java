/*
 * Forwards a Wi-Fi scan status notification's status and source to every WifiNotifier's
 * onWifiScanStatus, and then logs the notification.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.WifiScanStatusNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class WifiScanStatusHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        WifiScanStatusNotify wifiScanStatusNotify = (WifiScanStatusNotify) notify;
        // Scan status goes to onWifiScanStatus, which is separate from the connect state that
        // ConfigProgressHandler sends to onWifiConnectState.
        NotifyDispatcher.getInstance().notifyWifiScanStatus(wifiScanStatusNotify.getStatus(),
                wifiScanStatusNotify.getFrom());
        uSDKLogger.i("notify wifi scan status msg: " + wifiScanStatusNotify.toString());
    }
}
