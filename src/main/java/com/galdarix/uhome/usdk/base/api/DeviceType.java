/*
 * Lists the device types; parseType maps a constant's exact name to its value.
 */
package com.galdarix.uhome.usdk.base.api;

/**
 * 设备类型定义
 */
public enum DeviceType {
    COAP_CAE_DEV_STD,
    COAP_CAE_DEV_EPP,
    UWT_DEV,

    COAP_CAE_DEV_STD_SAFE,
    COAP_CAE_DEV_EPP_SAFE,
    UWT_DEV_SAFE,

    BLE_CAE_DEV_EPP_SAFE,
    BLE_CAE_DEV_EPP;

    /**
     * 描述：按名称解析设备类型，无法解析时返回COAP_CAE_DEV_STD。
     */
    public static DeviceType parseType(String typeName) {
        DeviceType deviceType;
        try {
            // valueOf throws on null or on any name that does not match exactly, such as lowercase
            // "uwt_dev".
            deviceType = DeviceType.valueOf(typeName);
        } catch (Exception exception) {
            deviceType = DeviceType.COAP_CAE_DEV_STD;
        }
        return deviceType;
    }
}
