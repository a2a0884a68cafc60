/*
 * Carries a device-removal notification: module, device id and a numeric reason bound from their
 * JSON keys. Its handler, DeviceDeleteHandler, forwards all three to SearchManager listeners
 * unchanged.
 */
package com.galdarix.uhome.search.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.search.notifier.DeviceDeleteHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * description: 设备删除
 */
public class DeviceDeleteNotify extends BasicNotify {

    @JsonKey(name = "module")
    private String module;

    @JsonKey(name = "devId")
    private String devId;

    /**
     * Passed through untouched as the reason argument of onDeviceDelete; no value is interpreted
     * here.
     */
    @JsonKey(name = "reason")
    private int reason;

    public DeviceDeleteNotify() {
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /**
     * A new handler is created on each call, and that handler casts the notify back to this class.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceDeleteHandler();
    }

    @Override
    public String toString() {
        return "DeviceDeleteNotify{" +
                ", module=" + module +
                ", devId=" + devId +
                ", reason=" + reason +
                '}';
    }
}
