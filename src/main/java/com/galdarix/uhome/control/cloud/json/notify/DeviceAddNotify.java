/*
 * Holds a device-added notify from the cloud: module, device id, uplusId, online flag and bind
 * timestamp, each read from its JSON key. Handling is passed to a new DeviceAddHandler. It defines
 * no toString of its own, so logging it shows whatever BasicNotify or Object supplies.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.cloud.notify.DeviceAddHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceAddNotify extends BasicNotify {

    @JsonKey(name = "module")
    private String module;
    @JsonKey(name = "devId")
    private String devId;
    @JsonKey(name = "uplusId")
    private String uplusId;
    /**
     * Read from isOnline as an int rather than a boolean; this class gives the values no meaning.
     */
    @JsonKey(name = "isOnline")
    private int online;
    /**
     * Kept as a long as received; no unit or conversion is applied here.
     */
    @JsonKey(name = "bindTimestamp")
    private long bindTimestamp;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceAddHandler();
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public long getBindTimestamp() {
        return bindTimestamp;
    }

    public void setBindTimestamp(long bindTimestamp) {
        this.bindTimestamp = bindTimestamp;
    }
}
