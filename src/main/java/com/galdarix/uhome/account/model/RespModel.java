/*
 * Adds the token and the device list to the common reply fields; both stay null until set, and the
 * array is stored and returned as the same reference.
 */
package com.galdarix.uhome.account.model;

import com.galdarix.uhome.account.model.uacmodel.UacDevice;

/**
 * Account server reply: retCode and retInfo, the device list of a device query, and the
 * accessToken taken from the reply header.
 */
public class RespModel extends RespCommonModel {

    private String accessToken;
    private UacDevice[] devices;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public UacDevice[] getDevices() {
        return devices;
    }

    public void setDevices(UacDevice[] devices) {
        this.devices = devices;
    }
}
