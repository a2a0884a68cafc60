/*
 * Forwards a device bind result notification to every DeviceNotifier's onDeviceBindResult with its
 * device id, sn, result and source, and then logs the full notification.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.DeviceBindResultNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceBindResultHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceBindResultNotify deviceBindResultNotify = (DeviceBindResultNotify) notify;
        // The arguments keep the order of notifyDeviceBindResult(devId, sn, result, from); sn and
        // result are both int, so swapping them would still compile.
        NotifyDispatcher.getInstance().notifyDeviceBindResult(deviceBindResultNotify.getDevId(), deviceBindResultNotify.getSn(),deviceBindResultNotify.getResult(), deviceBindResultNotify.getFrom());
        uSDKLogger.i("notify device bind result msg: " + deviceBindResultNotify.toString());
    }

}
