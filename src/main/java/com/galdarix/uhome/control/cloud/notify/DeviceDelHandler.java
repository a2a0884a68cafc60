/*
 * Passes device-deleted notifications on to the cloud notifiers, with device id, error number and
 * reason, only when their module is cloud.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.DeviceDelNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceDelHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceDelNotify deviceDelNotify = (DeviceDelNotify) notify;
        // equals is case-sensitive, so a module of Cloud is skipped here though DeviceAddHandler
        // would accept it. A null module gives false.
        if ("cloud".equals(((DeviceDelNotify) notify).getModule())) {
            CloudNotifyDispatcher.getInstance().onDeviceDeleted(deviceDelNotify.getDevId(), deviceDelNotify.getErrNo(), deviceDelNotify.getReason());
            uSDKLogger.d("notify cloud device del (deviceId = %s, errNo = %d, reason = %d", deviceDelNotify.getDevId(), deviceDelNotify.getErrNo(), deviceDelNotify.getReason());
        }
    }
}
