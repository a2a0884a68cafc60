/*
 * Holds a cnt integer and a from integer, each tagged by a JsonKey annotation with the key of the
 * same name, and getNotifyHandler returns a new ServerFailedHandler.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.ServerFailedHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class ServerConnectFailedNotify extends BasicNotify {
    @JsonKey(name = "cnt")
    private int cnt;
    @JsonKey(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new ServerFailedHandler();
    }

    public int getCnt() {
        return this.cnt;
    }

    /**
     * Stores any int without checks, so a zero or negative count is kept as given.
     */
    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("ServerConnectFailedNotify{cnt=").append(this.cnt).append(", from=").append(this.from).append('}').toString();
    }
}
