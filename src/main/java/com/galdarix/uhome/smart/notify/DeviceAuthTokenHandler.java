/*
 * Forwards a device auth token notification's st value, token and source to every DeviceNotifier's
 * onDeviceAuthToken, and then logs only st and source.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.DeviceAuthTokenNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceAuthTokenHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceAuthTokenNotify deviceAuthTokenNotify = (DeviceAuthTokenNotify) notify;
        // Queued for the main thread. The token is kept out of the info log below.
        NotifyDispatcher.getInstance().notifyDeviceAuthToken(
                deviceAuthTokenNotify.getSt(),deviceAuthTokenNotify.getToken(), deviceAuthTokenNotify.getFrom());
        // If getSt returns 3 and getFrom returns 1, the logged text ends with "st=3, from=1".
        uSDKLogger.i("notify device auth token msg: st=" + deviceAuthTokenNotify.getSt()
                + ", from=" + deviceAuthTokenNotify.getFrom());
    }
}
