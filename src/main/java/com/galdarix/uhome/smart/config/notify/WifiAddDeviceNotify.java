/*
 * Holds wifiMac and softApName strings with mainType, middleType and from integers, each tagged by
 * a JsonKey annotation with the key of the same name. getNotifyHandler returns a new
 * WifiAddDeviceHandler on each call. wifiMac is stored as plain text with no format check.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.WifiAddDeviceHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class WifiAddDeviceNotify extends BasicNotify {
    @JsonKey(name = "wifiMac")
    private String wifiMac;
    @JsonKey(name = "softApName")
    private String softApName;
    @JsonKey(name = "mainType")
    private int mainType;
    @JsonKey(name = "middleType")
    private int middleType;
    @JsonKey(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new WifiAddDeviceHandler();
    }

    public WifiAddDeviceNotify() {
    }

    public String getWifiMac() {
        return this.wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getSoftApName() {
        return this.softApName;
    }

    public void setSoftApName(String softApName) {
        this.softApName = softApName;
    }

    /**
     * mainType and middleType are separate ints and neither setter checks the other, so any pair,
     * including 0 and 0, is accepted.
     */
    public int getMainType() {
        return this.mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getMiddleType() {
        return this.middleType;
    }

    public void setMiddleType(int middleType) {
        this.middleType = middleType;
    }

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String toString() {
        // Both strings are wrapped in single quotes; for example, wifiMac m1 and softApName ap
        // give wifiMac='m1', softApName='ap'.
        return "WifiAddDeviceNotify{wifiMac='" + this.wifiMac + '\'' + ", softApName='" + this.softApName + '\'' + ", mainType=" + this.mainType + ", middleType=" + this.middleType + ", from=" + this.from + '}';
    }
}
