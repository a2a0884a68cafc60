/*
 * Holds a device-deleted notify: module, device id, an error number and a reason code, each read
 * from its JSON key. Handling is passed to a new DeviceDelHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.cloud.notify.DeviceDelHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceDelNotify extends BasicNotify {

    @JsonKey(name = "module")
    private String module;

    @JsonKey(name = "devId")
    private String devId;

    @JsonKey(name = "errNo")
    private int errNo;

    /**
     * Numeric reason code; its values are not interpreted in this class.
     */
    @JsonKey(name = "reason")
    private int reason;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceDelHandler();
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

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    /**
     * String fields are wrapped in single quotes and ints are not. A null devId therefore prints
     * as devId='null', so the quotes alone do not tell a null from the text null.
     */
    @Override
    public String toString() {
        return "DeviceDelNotify{" +
                "module='" + module + '\'' +
                ", devId='" + devId + '\'' +
                ", errNo=" + errNo +
                ", reason=" + reason +
                '}';
    }
}
