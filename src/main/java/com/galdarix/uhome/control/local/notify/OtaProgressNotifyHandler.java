/*
 * Forwards each OTA progress notification's device id and progress value to BleNotifyDispatcher,
 * which passes it to every registered listener.
 */
package com.galdarix.uhome.control.local.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.json.notify.ModuleOTAProgressNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class OtaProgressNotifyHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        uSDKLogger.d("notify ota progress %s", notify);
        // The cast expects only ModuleOTAProgressNotify to reach this handler; any other type
        // throws ClassCastException.
        ModuleOTAProgressNotify otaProgressNotify = (ModuleOTAProgressNotify) notify;
        BleNotifyDispatcher.getInstance().onProgressChanged(otaProgressNotify.getDevId(),
                otaProgressNotify.getProgress());
    }
}
