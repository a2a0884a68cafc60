/*
 * Passes device-added notifications on to the cloud notifiers, but only when their module is
 * cloud; all other notifications are ignored without logging.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.DeviceAddNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceAddHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceAddNotify deviceAddNotify = (DeviceAddNotify) notify;
        // With the literal as receiver, a null module yields false instead of
        // NullPointerException. Matching ignores case, so CLOUD or Cloud also pass.
        if ("cloud".equalsIgnoreCase(deviceAddNotify.getModule())) {
            CloudNotifyDispatcher.getInstance().onDeviceAdded(deviceAddNotify.getDevId(), deviceAddNotify.getOnline(), deviceAddNotify.getUplusId());
            // Logs the same three values that were dispatched.
            uSDKLogger.d("notify cloud device added (deviceId = %s, online = %d, uplusId = %s",
                    deviceAddNotify.getDevId(), deviceAddNotify.getOnline(), deviceAddNotify.getUplusId());
        }
    }
}
