/*
 * Holds a resource event notify: the handle and resource id it concerns and an int event code,
 * each read from its JSON key. Handling is passed to a new ResourceEventHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.cloud.notify.ResourceEventHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ResourceEventNotify extends BasicNotify {

    @JsonKey(name = "handle")
    private long handle;

    @JsonKey(name = "resId")
    private String resId;

    /**
     * Event code kept as received; this class does not map it to named events.
     */
    @JsonKey(name = "event")
    private int event;


    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new ResourceEventHandler();
    }

    /**
     * Prints resId without quotes, so a null id shows as resId=null.
     */
    @Override
    public String toString() {
        return "ResourceEventNotify{" +
                "handle=" + handle +
                ", resId=" + resId +
                ", event=" + event +
                '}';
    }
}
