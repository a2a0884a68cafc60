/*
 * Mutable bean for a soft-AP device: Wi-Fi MAC, access-point name, main type and middle type. Each
 * is set and read through plain accessors with no validation.
 */
package com.galdarix.uhome.search.device;

import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;

public class SoftApDeviceInfo {
    private String wifiMac;
    private String softApName;//设备名称
    private DeviceStatusInfo mainType;//设备主类型
    /**
     * A plain int that reads 0 until setMiddleType is called.
     */
    private int middleType;//设备次类型

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getSoftApName() {
        return softApName;
    }

    public void setSoftApName(String softApName) {
        this.softApName = softApName;
    }

    public DeviceStatusInfo getMainType() {
        return mainType;
    }

    public void setMainType(DeviceStatusInfo mainType) {
        this.mainType = mainType;
    }

    public int getMiddleType() {
        return middleType;
    }

    public void setMiddleType(int middleType) {
        this.middleType = middleType;
    }
}
