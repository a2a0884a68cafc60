/*
 * Lists device connection states, each carrying Chinese display text. Lookups by constant name, by
 * boolean or by ordinal fall back to STATUS_UNCONNECT when the input cannot be mapped.
 */
package com.galdarix.uhome.control.base.api;

/**
 * 设备连接状态
 *
 */
public enum DeviceStatus {
    /**
     * 未连接 状态
     */
    STATUS_UNCONNECT("未连接"),
    /**
     * 离线状态
     */
    STATUS_OFFLINE("离线"),
    /**
     * 连接中状态
     */
    STATUS_CONNECTING("连接中"),
    /**
     * 已经连接状态
     */
    STATUS_CONNECTED("连接成功"),
    /**
     * 就绪状态
     */
    STATUS_READY("就绪");

    private final String info;

    DeviceStatus(String info) {
        this.info = info;
    }

    /**
     * 获取设备连接状态的文本描述
     * @return 设备连接状态的文本描述
     */
    public String getValue() {
        return info;
    }

    /**
     * 根据设备状态判断设备是否在线
     * @param deviceStatus 设备状态
     * @return 在线返回true，否则返回false;
     */
    protected static boolean isOnline(DeviceStatus deviceStatus) {
        boolean isOnline;
        // Only STATUS_UNCONNECT counts as online, the same mapping getInstance(boolean) uses, so
        // isOnline(getInstance(b)) returns b.
        switch (deviceStatus) {
            case STATUS_UNCONNECT:
                isOnline = true;
                break;
            default:
                isOnline = false;
                break;
        }
        return isOnline;
    }

    /**
     * 根据状态字符串判断状态实例
     * @param content 状态字符串
     * @return 状态实例
     */
    public static DeviceStatus getInstance(String content) {
        DeviceStatus deviceStatus = STATUS_UNCONNECT;
        try {
            // valueOf takes the constant name, such as "STATUS_READY", not the display text; null
            // or an unknown name throws and is caught, leaving STATUS_UNCONNECT.
            deviceStatus = valueOf(content);
        } catch (Exception ignore) {
        }
        return deviceStatus;
    }

    /**
     * 根据状态判断状态实例
     * @param isOnline 状态
     * @return 状态实例(为true时返回STATUS_UNCONNECT，false时返回STATUS_OFFLINE)
     */
    public static DeviceStatus getInstance(boolean isOnline) {
        return isOnline ? STATUS_UNCONNECT : STATUS_OFFLINE;
    }

    /**
     * 根据状态判断状态实例
     * @param status 状态索引
     * @return 状态实例
     */
    public static DeviceStatus getInstance(int status) {
        DeviceStatus deviceStatus = STATUS_UNCONNECT;
        try {
            // The index follows declaration order, 0 for STATUS_UNCONNECT up to 4 for
            // STATUS_READY, so reordering the constants changes this mapping; -1 or 5 falls back
            // to STATUS_UNCONNECT.
            deviceStatus = values()[status];
        } catch (Exception ignore) {
        }
        return deviceStatus;
    }
}
