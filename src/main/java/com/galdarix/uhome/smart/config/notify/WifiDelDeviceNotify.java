/*
 * Holds a wifiMac string and a from integer, each tagged by a JsonKey annotation with the key of
 * the same name, and getNotifyHandler returns a new WifiDelDeviceHandler.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.WifiDelDeviceHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class WifiDelDeviceNotify extends BasicNotify {
    @JsonKey(name = "wifiMac")
    private String wifiMac;
    @JsonKey(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new WifiDelDeviceHandler();
    }

    public WifiDelDeviceNotify() {
    }

    public String getWifiMac() {
        return this.wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String toString() {
        // Only wifiMac is quoted, so a null value prints as wifiMac='null'.
        return "WifiDelDeviceNotify{wifiMac='" + this.wifiMac + '\'' + ", from=" + this.from + '}';
    }
}
