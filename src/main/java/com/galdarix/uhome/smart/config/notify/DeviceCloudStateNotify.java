/*
 * Holds a state integer and a from integer, each tagged by a JsonKey annotation with the key of
 * the same name, and getNotifyHandler returns a new DeviceCloudStateHandler.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.DeviceCloudStateHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceCloudStateNotify extends BasicNotify {
    @JsonKey(name = "state")
    private int state;
    @JsonKey(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceCloudStateHandler();
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String toString() {
        // Builds the same text that plain string concatenation would; for example, state 1 and
        // from 0 give DeviceCloudStateNotify{state=1, from=0}.
        return new StringBuilder().append("DeviceCloudStateNotify{state=").append(this.state).append(", from=").append(this.from).append('}').toString();
    }
}
