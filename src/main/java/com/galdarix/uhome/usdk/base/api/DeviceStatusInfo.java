/*
 * Each constant holds its int code. fromCode and fromTypeString search values() in order and fall
 * back to UNKNOWN, so these lookups never return null.
 */
package com.galdarix.uhome.usdk.base.api;

import java.util.Locale;

/**
 * Main device types. Each has a numeric code; its type code is that number as two upper-case hex
 * digits, the form it takes in a type id and in a device's SoftAP SSID (e.g. 0x06 is "06").
 */
public enum DeviceStatusInfo {
    UNKNOWN(0x00),
    SPLIT_AIRCONDITION(0x01),
    PACKAGE_AIRCONDITION(0x02),
    COMMERCIAL_AIRCONDITION(0x03),
    WINDOW_AIR_CONDITIONER(0x04),
    PULSATOR_WASHING_MACHINE(0x05),
    DRUM_WASHING_MACHINE(0x06),
    SHOE_WASHER(0x07),
    DRYER(0x08),
    DRYER_DEVICE(0x09),
    DISH_WASHING_MACHINE(0x0A),
    /** Stands for every type when filtering; no device has it. */
    ALL_TYPE(0xFF);

    private final int code;

    DeviceStatusInfo(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getTypeCode() {
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale is, and %02X pads to
        // two digits, so 0x0A gives "0A" and 0xFF gives "FF".
        return String.format(Locale.ENGLISH, "%02X", code);
    }

    /**
     * @return the type with that code, or UNKNOWN
     */
    public static DeviceStatusInfo fromCode(int code) {
        // A linear scan over values(); the codes are distinct, so at most one constant matches.
        for (DeviceStatusInfo type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Does the same lookup as fromCode, because the int is the numeric code and not its hex text.
     */
    public static DeviceStatusInfo fromTypeCode(int typeCode) {
        return fromCode(typeCode);
    }

    /**
     * @return the type with that type code (any case), or UNKNOWN
     */
    public static DeviceStatusInfo fromTypeString(String typeCode) {
        // Compares against each two-digit hex form ignoring case, so "0a" finds
        // DISH_WASHING_MACHINE. "A" without the leading zero matches nothing and gives UNKNOWN,
        // and so does null.
        for (DeviceStatusInfo type : values()) {
            if (type.getTypeCode().equalsIgnoreCase(typeCode)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
