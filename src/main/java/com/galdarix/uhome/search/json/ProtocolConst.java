/*
 * Names the search notifications; SearchProtocol registers each one with ProtocolProcessor against
 * the class that parses it.
 */
package com.galdarix.uhome.search.json;

/**
 * description: 搜索模块通知协议的常量
 */
public class ProtocolConst {
    public static final String NOTIFY_DEVICE_UPDATE = "device_update_notify";
    public static final String NOTIFY_DEVICE_ADD = "device_add_notify";
    public static final String NOTIFY_DEVICE_DELETE = "device_delete_notify";
    public static final String NOTIFY_SMART_ACK = "smartlink_ack_notify";
}
