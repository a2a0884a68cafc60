/*
 * Logs a server reconnect success notification and then forwards its source to every
 * DeviceNotifier's onServerConnected.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.ServerReconnectSucNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class ServerConnectedHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        ServerReconnectSucNotify sucNotify = (ServerReconnectSucNotify) notify;
        // Unlike the device handlers, this one logs before dispatch and leaves the notification's
        // contents out of the log.
        uSDKLogger.i("notify server connect successed!");
        NotifyDispatcher.getInstance().notifyServerConnected(sucNotify.getFrom());
    }
}
