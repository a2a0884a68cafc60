/*
 * Single-field JSON holder for one token entry; toString prints only the deviceId, and an unset id
 * shows as null.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * One entry of the cloud device token list: the device the token belongs to.
 */
public class DeviceTokenInfo {

    /**
     * Stays null unless set.
     */
    @JsonKey(name = "deviceId")
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "DeviceTokenInfo{" + "deviceId=" + deviceId + '}';
    }
}
