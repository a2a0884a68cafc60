package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.DeviceCloudStateNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * Handles DeviceCloudStateNotify and passes its state to onDeviceCloudState on the device listeners,
 * not to the Wi-Fi listeners.
 */
public class DeviceCloudStateHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceCloudStateNotify deviceCloudNotify = (DeviceCloudStateNotify) notify;
        // Queued for the main thread, so listeners see the state only after this returns.
        NotifyDispatcher.getInstance().notifyDeviceCloudState(deviceCloudNotify.getState(),
                deviceCloudNotify.getFrom());
        uSDKLogger.i("notify device cloud d msg: " + deviceCloudNotify.toString());
    }
}
