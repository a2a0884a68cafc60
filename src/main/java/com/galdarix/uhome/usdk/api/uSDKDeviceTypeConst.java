/*
 * Mirrors DeviceStatusInfo constant for constant, so a public type can be looked up by name or by
 * numeric code. Any lookup that finds nothing returns UNKNOWN, never null.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;

/**
 * Public device types; each stands for the DeviceStatusInfo of the same name.
 */
public enum uSDKDeviceTypeConst {
    UNKNOWN(DeviceStatusInfo.UNKNOWN),
    SPLIT_AIRCONDITION(DeviceStatusInfo.SPLIT_AIRCONDITION),
    PACKAGE_AIRCONDITION(DeviceStatusInfo.PACKAGE_AIRCONDITION),
    COMMERCIAL_AIRCONDITION(DeviceStatusInfo.COMMERCIAL_AIRCONDITION),
    WINDOW_AIR_CONDITIONER(DeviceStatusInfo.WINDOW_AIR_CONDITIONER),
    PULSATOR_WASHING_MACHINE(DeviceStatusInfo.PULSATOR_WASHING_MACHINE),
    DRUM_WASHING_MACHINE(DeviceStatusInfo.DRUM_WASHING_MACHINE),
    SHOE_WASHER(DeviceStatusInfo.SHOE_WASHER),
    DRYER(DeviceStatusInfo.DRYER),
    DRYER_DEVICE(DeviceStatusInfo.DRYER_DEVICE),
    DISH_WASHING_MACHINE(DeviceStatusInfo.DISH_WASHING_MACHINE),
    ALL_TYPE(DeviceStatusInfo.ALL_TYPE);

    private final DeviceStatusInfo type;

    uSDKDeviceTypeConst(DeviceStatusInfo type) {
        this.type = type;
    }

    /**
     * @return the type of that name, or UNKNOWN
     */
    public static uSDKDeviceTypeConst getInstance(String name) {
        // valueOf throws for null or for a name that does not exactly match a constant, and both
        // cases fall back to UNKNOWN.
        try {
            return valueOf(name);
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    /**
     * @return the type with that DeviceStatusInfo code, or UNKNOWN
     */
    public static uSDKDeviceTypeConst getInstance(int code) {
        // The code is resolved through DeviceStatusInfo and then matched by name, which works
        // because both enums use the same constant names. For example, 0x06 gives
        // DRUM_WASHING_MACHINE, while an unlisted code such as 0x20 gives DeviceStatusInfo.UNKNOWN
        // and so UNKNOWN here. Adding a DeviceStatusInfo constant without a same-named constant
        // here makes its code map to UNKNOWN.
        return getInstance(DeviceStatusInfo.fromCode(code).name());
    }
}
