/*
 * Protocol code strings. Only the response and notification codes are registered in
 * ProtocolProcessor, where they serve as the top-level JSON keys mapped to classes during parsing.
 */
package com.galdarix.uhome.usdk.base.json;

public class ProtocolConst {

    /*---模块相关---*/
    public static final String REQ_MODULE_START = "module_start_req";
    public static final String RESP_MODULE_START = "module_start_resp";
    public static final String REQ_SET_LOG_LEVEL = "set_log_level_req";
    public static final String RESP_SET_LOG_LEVEL = "set_log_level_resp";
    public static final String REQ_DEVICE_GET_PROTOCOL_TYPE = "device_get_protocol_type_req";
    public static final String RESP_DEVICE_GET_PROTOCOL_TYPE = "device_get_protocol_type_resp";

    /*---蓝牙状态通知---*/
    public static final String NOTIFY_BLUETOOTH_STATE = "bluetooth_state_notify";
}
