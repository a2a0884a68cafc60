/*
 * Logs a device request notification and forwards its device id, sn, type and source to every
 * DeviceNotifier's onDeviceUsdkRequest.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.NoumenonDeviceNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class UsdkRequestHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        NoumenonDeviceNotify deviceNotify = (NoumenonDeviceNotify) notify;
        // The log runs before dispatch, so the request is recorded even if reading the dispatch
        // arguments then fails.
        uSDKLogger.i("notify usdk req <%s>", deviceNotify.toString());
        NotifyDispatcher.getInstance().notifyDeviceUsdkRequest(deviceNotify.getDevId(), deviceNotify.getSn(),
                deviceNotify.getType(),deviceNotify.getFrom());
    }
}
