/*
 * Gets one call for each send or receive outcome: the parsed incoming packet, text that could not
 * be parsed, or the request that failed or finished.
 */
package com.galdarix.uhome.usdk.base.channel;

import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.InComing;

/**
 * Told of each packet that MessageCommunication sends or receives.
 */
public interface PacketListener {
    void onInComing(InComing inComing);

    void onParseError(String content);

    void onSendError(BasicReq request);

    void onSendFinished(BasicReq request);
}
