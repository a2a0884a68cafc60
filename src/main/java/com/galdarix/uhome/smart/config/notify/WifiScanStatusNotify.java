/*
 * Holds a status integer and a from integer, each tagged by a JsonKey annotation with the key of
 * the same name, and getNotifyHandler returns a new WifiScanStatusHandler.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.WifiScanStatusHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class WifiScanStatusNotify extends BasicNotify {
    @JsonKey(name = "status")
    private int status;
    @JsonKey(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new WifiScanStatusHandler();
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String toString() {
        // For status 2 and from 0 this yields WifiScanStatusNotify{status=2, from=0}.
        return new StringBuilder().append("WifiScanStatusNotify{status=").append(this.status).append(", from=").append(this.from).append('}').toString();
    }
}
