/*
 * Logs a server connect failure with its count, and then forwards the count and source to every
 * DeviceNotifier's onServerFailed.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.config.notify.ServerConnectFailedNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class ServerFailedHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        ServerConnectFailedNotify failedNotify = (ServerConnectFailedNotify) notify;
        // The count fills the %d in this format-style call, so a count of 3 is logged as "cnt: 3".
        uSDKLogger.i("notify server connect failed! cnt: %d", failedNotify.getCnt());
        NotifyDispatcher.getInstance().notifyServerFailed(failedNotify.getCnt(), failedNotify.getFrom());
    }
}
