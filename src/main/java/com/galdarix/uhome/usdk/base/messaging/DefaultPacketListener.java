/*
 * Listener that MessageCommunication installs by default. Incoming packets go to
 * ProtocolProcessor.handleInComing on the calling thread. Parse errors, send errors and finished
 * sends are only logged: errors at error level and finished sends at debug level.
 */
package com.galdarix.uhome.usdk.base.messaging;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.channel.PacketListener;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.InComing;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

public class DefaultPacketListener implements PacketListener {

    @Override
    public void onInComing(InComing inComing) {

        ProtocolProcessor.handleInComing(inComing);
    }

    @Override
    public void onParseError(String content) {
        uSDKLogger.e("onParsePacketError : %s",content);
    }

    @Override
    public void onSendError(BasicReq request) {
        uSDKLogger.e("onSendError : %s",request);
    }

    @Override
    public void onSendFinished(BasicReq request) {
        uSDKLogger.d("onSendFinished : %s",request);
    }

}
