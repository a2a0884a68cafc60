/*
 * Holds a device-bind notify: typeId and token from JSON, plus the device id that
 * BasicDeviceNotify supplies through getDevId. Handling is passed to a new DeviceBindHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.base.json.notify.BasicDeviceNotify;
import com.galdarix.uhome.control.cloud.notify.DeviceBindHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceBindNotify extends BasicDeviceNotify {

    @JsonKey(name = "typeId")
    private String typeId;

    @JsonKey(name = "token")
    private String token;

    protected DeviceBindNotify() {
    }

    public String getTypeId() {
        return typeId;
    }

    /**
     * Rejects both null and the empty string, since TextUtils.isEmpty is true for each. So
     * setTypeId("") throws IllegalArgumentException, even though the message mentions only null.
     */
    public void setTypeId(String typeId) {
        if (TextUtils.isEmpty(typeId)) {
            throw new IllegalArgumentException("typeId should not be null");
        }
        this.typeId = typeId;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceBindHandler();
    }

    /**
     * Leaves token out of the text.
     */
    @Override
    public String toString() {
        return "DeviceBindNotify{" +
                "devId=" + getDevId() +
                ", typeId=" + typeId +
                '}';
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
