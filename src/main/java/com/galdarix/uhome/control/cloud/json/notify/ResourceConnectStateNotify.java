/*
 * Holds a resource connection state notify, keyed by a numeric handle and a transId, with an int
 * status. Handling is passed to a new ResourceConnectStateHandler on each getNotifyHandler call.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.cloud.notify.ResourceConnectStateHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ResourceConnectStateNotify extends BasicNotify {

    /**
     * Stored as a long, which is wide enough for values past the int range.
     */
    @JsonKey(name = "handle")
    private long handle;

    /**
     * A string that, unlike the handle, toString prints without quotes.
     */
    @JsonKey(name = "transId")
    private String transId;

    @JsonKey(name = "status")
    private int status;

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new ResourceConnectStateHandler();
    }

    @Override
    public String toString() {
        return "ResourceConnectStateNotify{" +
                "handle=" + handle +
                ", transId=" + transId +
                ", status=" + status +
                '}';
    }
}
