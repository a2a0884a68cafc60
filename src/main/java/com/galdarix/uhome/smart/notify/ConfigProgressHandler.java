/*
 * Turns a config progress notification into a Wi-Fi connect-state event: its status and source go
 * to every registered WifiNotifier through notifyWifiConnectState, and then the notification is
 * logged.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.ConfigProgressNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class ConfigProgressHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        // A notify of any other type fails this cast, so nothing is dispatched or logged.
        ConfigProgressNotify configProgressNotify = (ConfigProgressNotify) notify;
        NotifyDispatcher.getInstance().notifyWifiConnectState(configProgressNotify.getStatus(),
                configProgressNotify.getFrom());
        uSDKLogger.i("notify config progress msg: " + configProgressNotify.toString());
    }
}
