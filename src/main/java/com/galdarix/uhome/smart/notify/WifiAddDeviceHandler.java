/*
 * Forwards a Wi-Fi add-device notification's MAC, soft AP name, main type, middle type and source
 * to every WifiNotifier's onWifiAddDevice, and then logs it.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.WifiAddDeviceNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class WifiAddDeviceHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        WifiAddDeviceNotify wifiAddDeviceNotify = (WifiAddDeviceNotify) notify;
        // mainType and middleType are both int and sit side by side, so their order here must
        // match notifyWifiAddDevice.
        NotifyDispatcher.getInstance().notifyWifiAddDevice(wifiAddDeviceNotify.getWifiMac(),
                wifiAddDeviceNotify.getSoftApName(),wifiAddDeviceNotify.getMainType(),
                wifiAddDeviceNotify.getMiddleType(),wifiAddDeviceNotify.getFrom());
        uSDKLogger.i("notify wifi add device msg: " + wifiAddDeviceNotify.toString());
    }
}
