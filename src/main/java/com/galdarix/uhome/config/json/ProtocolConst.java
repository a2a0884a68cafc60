/*
 * JSON message keys for the configuration protocols, grouped by mode. Request keys end in _req,
 * response keys in _resp, and the single notification key in _notify. Request classes use the
 * request keys as the one top-level key wrapping their body in buildJson. ConfigProtocol registers
 * the response and notify keys.
 */
package com.galdarix.uhome.config.json;

public class ProtocolConst {

    /**
     * noPasswordConfig
     */
    public static final String REQ_NO_PASS_RX_ACK = "nopassword_rx_ack_req";
    public static final String RESP_NO_PASS_RX_ACK = "nopassword_rx_ack_resp";

    /**
     * smartlink 设备响应错误码
     */
    public static final String REQ_SMARTLINK_ERRINFO_GET = "config_get_smartlink_errno_req";
    /**
     * Registered by ConfigProtocol.registerSmartlink; its request counterpart is used by
     * ConfigGetSmartlinkErrNoReq.buildJson.
     */
    public static final String RESP_SMARTLINK_ERRINFO_GET = "config_get_smartlink_errno_resp";

    /**
     * softap 配网协议
     */
    public static final String REQ_SOFTAP_APLIST_GET = "softap_get_config_info_req"; //softap获取设备热点列表
    public static final String RESP_SOFTAP_APLIST_GET = "softap_get_config_info_resp";
    public static final String REQ_SOFTAP_CONFIG = "softap_config_req";
    public static final String RESP_SOFTAP_CONFIG = "softap_config_resp";

    /**
     * ble 配网协议
     */
    public static final String REQ_BLE_CONFIG = "ble_config_req";
    public static final String RESP_BLE_CONFIG = "ble_config_resp";
    /**
     * Registered in registerBle and handled by BleConfigProcessHandler, which forwards its state
     * and error to listeners.
     */
    public static final String NOTIFY_BLE_CONFIG_PROGRESS = "ble_config_progress_notify";

    /**
     * ble 下发命令配网协议
     */
    public static final String REQ_CFG_SET_SIMPLE_PARAM = "ble_config_set_simple_param_req";
    public static final String RESP_CFG_SET_SIMPLE_PARAM = "ble_config_set_simple_param_resp";
}
