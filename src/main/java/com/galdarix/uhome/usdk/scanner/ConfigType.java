/*
 * Lists device configuration modes, each with a display name and a distinct power-of-two mask, so
 * several modes can share one int as bits.
 */
package com.galdarix.uhome.usdk.scanner;

public enum ConfigType {

    BLE(1, "蓝牙"),
    PURE_BLE(2, "纯蓝牙"),
    HI_ROUTER(4, "极路由"),
    WIFI(8, "WIFI");

    private final int mask;
    private final String name;

    ConfigType(int mask, String name) {
        this.mask = mask;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMask() {
        return mask;
    }
}
