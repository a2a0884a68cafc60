/*
 * Notify for data arriving on a subscribed resource channel: the parser fills handle, resName and
 * data, getNotifyHandler supplies a ResourceDataHandler, and toString prints only the handle and
 * the name.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.cloud.notify.ResourceDataHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * Data received on a subscribed resource, keyed by channel handle and resource name; the data is
 * Base64 text.
 */
public class ResourceDataNotify extends BasicNotify {

    /**
     * A long, the same type as the handle that ResourceNative.connect returns and that its
     * subscribe calls take.
     */
    @JsonKey(name = "handle")
    private long handle;

    @JsonKey(name = "resName")
    private String resName;

    /**
     * Stays Base64 text here; nothing in this class decodes it.
     */
    @JsonKey(name = "data")
    private String data;

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        // A new handler is made on every call.
        return new ResourceDataHandler();
    }

    /**
     * The data payload is left out of this string.
     */
    @Override
    public String toString() {
        return "ResourceDataNotify{" +
                "handle=" + handle +
                ", resName=" + resName +
                '}';
    }
}
