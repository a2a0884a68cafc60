/*
 * Forwards a smartlink ack to every SearchManager listener as onSmartConfigAck(devId, seed,
 * uplusId) and logs the packet; ip is not passed on.
 */
package com.galdarix.uhome.search.notifier;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.notify.SmartConfigAckNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class SmartConfigAckHandler extends NotifyHandler {

    @Override
    protected void handleNotify(BasicNotify msg) {
        // This cast matches the message type that SmartConfigAckNotify's getNotifyHandler pairs
        // with this handler.
        SmartConfigAckNotify pkt = (SmartConfigAckNotify) msg;

        SearchManager.getInstance().postSmartConfigAck(pkt.getDevId(), pkt.getSeed(), pkt.getUplusId());

        uSDKLogger.d("SEARCH", "SCK", "notify smartconfig ack %s", new Object[]{pkt});
    }
}
