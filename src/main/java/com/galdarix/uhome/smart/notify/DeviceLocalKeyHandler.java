/*
 * Base64-encodes a local key notification's key string and forwards it, with the device id,
 * length, error, sn and source, to every DeviceNotifier's onDeviceLocalKey, and then logs the
 * notification.
 */
package com.galdarix.uhome.smart.notify;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.DeviceGetLocalKeyNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceLocalKeyHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceGetLocalKeyNotify deviceGetLocalKeyNotify = (DeviceGetLocalKeyNotify) notify;
        // Base64.DEFAULT wraps long output and ends it with a newline, so "abc" becomes "YWJj"
        // followed by a newline; len comes from the notify, not from this encoded string.
        String out_key = Base64.encodeToString(deviceGetLocalKeyNotify.getKey().getBytes(), Base64.DEFAULT);
        NotifyDispatcher.getInstance().notifyDeviceLocalKey(deviceGetLocalKeyNotify.getDevId(),
                out_key, deviceGetLocalKeyNotify.getLen(), deviceGetLocalKeyNotify.getErr(),
                deviceGetLocalKeyNotify.getSn(), deviceGetLocalKeyNotify.getFrom());
        uSDKLogger.i("notify device get local key msg: " + deviceGetLocalKeyNotify.toString());
    }
}
