/*
 * Holds only a from integer, tagged by a JsonKey annotation with the key from, and each
 * getNotifyHandler call returns a new ServerConnectedHandler.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.ServerConnectedHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class ServerReconnectSucNotify extends BasicNotify {
    @JsonKey(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new ServerConnectedHandler();
    }

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String toString() {
        // For from 1 this gives ServerReconnectSucNotify{, from=1}.
        return new StringBuilder().append("ServerReconnectSucNotify{, from=").append(this.from).append('}').toString();
    }
}
