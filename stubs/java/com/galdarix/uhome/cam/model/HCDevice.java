// Stand-in for the camera SDK's bound camera (see HCDevManager).
package com.galdarix.uhome.cam.model;

public class HCDevice {

    private final String deviceId;

    public HCDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
