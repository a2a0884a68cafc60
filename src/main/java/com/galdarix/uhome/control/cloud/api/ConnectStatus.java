/*
 * The states of the cloud connection, each carrying a Chinese display text.
 */
package com.galdarix.uhome.control.cloud.api;

/**
 * 云端的连接状态.
 */
public enum ConnectStatus {

    /**
     * 未连接.
     */
    UNCONNECTED("未连接"),

    /**
     * 连接中.
     */
    CONNECTING("连接中"),

    /**
     * 连接成功.
     */
    CONNECTED("已连接"),

    /**
     * 连接失败.
     */
    CONNECT_FAILED("连接失败"),

    ;

    private final String description;

    ConnectStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * 解析连接状态.
     */
    public static ConnectStatus parse(String status) {
        try {
            // Matches constant names exactly and case-sensitively. Any other input, including
            // null, falls back to UNCONNECTED, so "connected" gives UNCONNECTED.
            return valueOf(status);
        } catch (Exception e) {
            return UNCONNECTED;
        }
    }


}
