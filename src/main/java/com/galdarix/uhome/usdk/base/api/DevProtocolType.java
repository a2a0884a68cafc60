package com.galdarix.uhome.usdk.base.api;

/**
 *  Device Protocol Type.
 */
public enum DevProtocolType {
    DEV_PROT_STD,        // 标准
    DEV_PROT_EPP,        // EPP
    DEV_PROT_BT_EPP;     // 蓝牙EPP

    /**
     * From name device protocol type.
     *
     * @param name the name
     * @return the device protocol type
     */
    public static DevProtocolType fromName(String name) {
        // Any lookup failure, including a null or unknown name, falls back to DEV_PROT_EPP instead
        // of throwing.
        DevProtocolType type;
        try {
            type = DevProtocolType.valueOf(name);
        } catch (Exception e) {
            type = DEV_PROT_EPP;
        }
        return type;
    }

    /**
     * From index device protocol type.
     *
     * @param index the index
     * @return the device protocol type
     */
    public static DevProtocolType fromIndex(int index) {
        // An index below 0 or past the last constant falls back to DEV_PROT_EPP; for example,
        // index 3 gives DEV_PROT_EPP.
        DevProtocolType type;
        try {
            type = DevProtocolType.values()[index];
        } catch (Exception e) {
            type = DEV_PROT_EPP;
        }
        return type;
    }
}
