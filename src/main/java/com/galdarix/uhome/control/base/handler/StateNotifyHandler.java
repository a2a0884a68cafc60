/*
 * Handles device state notifications: casts the notify to DeviceStateNotify, maps its raw state
 * through DeviceStatus.getInstance, forwards module, device id, status and error number to
 * ControlBaseNotifier, then logs.
 */
package com.galdarix.uhome.control.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.notify.DeviceStateNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class StateNotifyHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceStateNotify stateNotify = (DeviceStateNotify) notify;

        DeviceStatus statusConst = DeviceStatus.getInstance(stateNotify.getState());

        // Calling this first fixes the timestamp ControlBaseNotifier uses to drop stale states as
        // close to receipt as possible; the log line afterwards has no effect on that ordering.
        ControlBaseNotifier.getInstance().notifyDevStateChange(stateNotify.getModule(), stateNotify.getDevId(), statusConst, stateNotify.getErrNo());

        uSDKLogger.d("%s notify device %s state msg %s", stateNotify.getModule(),
                stateNotify.getDevId(),
                statusConst);
    }
}
