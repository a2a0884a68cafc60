/*
 * Plain holder for a device found during router discovery: its MAC, with colons already removed by
 * HiWifiService, and its SSID.
 */
package com.galdarix.uhome.usdk.base.hiwifi;

public class HiWifiDevice {

    private String mac;

    private String ssid;

    public HiWifiDevice() {}

    public HiWifiDevice(String mac, String ssid) {
        this.mac = mac;
        this.ssid = ssid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

}
