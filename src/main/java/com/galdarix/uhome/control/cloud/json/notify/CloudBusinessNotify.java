/*
 * Notify object for a business message from the cloud: the parser fills info, and getNotifyHandler
 * hands out a new CloudBusinessHandler on each call to act on it.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.cloud.notify.CloudBusinessHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * Business message pushed by the cloud; the whole message arrives as the info text.
 */
public class CloudBusinessNotify extends BasicNotify {

    @JsonKey(name = "info")
    private String info;

    /**
     * Protected: outside this package, only subclasses can call it.
     */
    protected CloudBusinessNotify() {
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new CloudBusinessHandler();
    }

    @Override
    public String toString() {
        return "CloudBusinessNotify{" +
                "info=" + info +
                '}';
    }
}
