/*
 * Turns a config result notification into a Wi-Fi result event, passing its result and source to
 * each WifiNotifier's onWifiResult, and then logs it.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.ConfigResultNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class ConfigResultHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        ConfigResultNotify configResultNotify = (ConfigResultNotify) notify;
        // Dispatch comes before the log line, so a toString that throws cannot stop the event.
        NotifyDispatcher.getInstance().notifyWifiResult(configResultNotify.getResult(),
                configResultNotify.getFrom());
        uSDKLogger.i("notify config result msg: " + configResultNotify.toString());
    }
}
