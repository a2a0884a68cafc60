/*
 * Turns each BLE configuration progress notification into a dispatcher call. It reads sn, state
 * and error from the notification and logs it. It then hands the three values to
 * BleConfigDispatcher, which forwards them to listeners on the main thread.
 */
package com.galdarix.uhome.config.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.notify.BleConfigProcessNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BleConfigProcessHandler extends NotifyHandler {

    @Override
    protected void handleNotify(BasicNotify notify) {
        // The cast throws ClassCastException if this handler is given any other notify type.
        BleConfigProcessNotify pNotify = (BleConfigProcessNotify) notify;
        int sn = pNotify.getSn();
        int state = pNotify.getState();
        int error = pNotify.getError();
        uSDKLogger.d("CFG&BD", "BLE", "ble notify config process msg %s", new Object[]{pNotify});
        BleConfigDispatcher.getInstance().dispatchBleConfigProcess(sn, state, error);
    }
}
