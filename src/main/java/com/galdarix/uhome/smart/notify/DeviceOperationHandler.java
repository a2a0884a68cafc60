/*
 * Forwards a device operation notification's device id, sn, operation name, NameValuePair argument
 * list and source to every DeviceNotifier's onDeviceOperation, and then logs it.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.DeviceOpNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceOperationHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceOpNotify deviceOpNotify = (DeviceOpNotify) notify;
        // The list that getArgs returns is passed on as is, so every listener sees that same list.
        NotifyDispatcher.getInstance().notifyDeviceOperation(deviceOpNotify.getDevId(), deviceOpNotify.getSn(),
                deviceOpNotify.getOp(), deviceOpNotify.getArgs(),deviceOpNotify.getFrom());
        uSDKLogger.i("notify device operation msg: " + deviceOpNotify.toString());
    }
}
