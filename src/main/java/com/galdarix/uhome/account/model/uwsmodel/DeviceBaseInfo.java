/*
 * Holds the device id from the device base info query as a single settable field.
 */
package com.galdarix.uhome.account.model.uwsmodel;

/**
 * Base information of one device, as the device base info query returns it.
 */
public class DeviceBaseInfo {

    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
