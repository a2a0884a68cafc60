/*
 * Holds two integers, status and from, each tagged by a JsonKey annotation with the key of the
 * same name. getNotifyHandler overrides the protected BasicNotify hook and pairs this notification
 * with a ConfigProgressHandler.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.ConfigProgressHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class ConfigProgressNotify extends BasicNotify {
    @JsonKey(name = "status")
    private int status;
    @JsonKey(name = "from")
    private int from;

    /**
     * A new ConfigProgressHandler is built on every call, so two calls never return the same
     * handler instance.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return new ConfigProgressHandler();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("ConfigProgressNotify{status=").append(this.status).append(", from=").append(this.from).append('}').toString();
    }
}
