/*
 * Holds a cloud state notify made of a state string and an error number, both read from JSON.
 * Handling is passed to a CloudStateHandler built on each call to getNotifyHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.cloud.notify.CloudStateHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class CloudStateNotify extends BasicNotify {

    /**
     * Kept as the raw string from the JSON; this class does not parse or check it.
     */
    @JsonKey(name = "state")
    private String state;

    @JsonKey(name = "errNo")
    private int errNo;

    /**
     * Protected, so code outside this package and its subclasses cannot build it with new.
     */
    protected CloudStateNotify() {
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new CloudStateHandler();
    }

    @Override
    public String toString() {
        return "CloudStateNotify{" +
                "state=" + state +
                ", errNo=" + errNo +
                '}';
    }
}
