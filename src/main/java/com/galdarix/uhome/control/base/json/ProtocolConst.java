/*
 * Message names and online-state names shared by the protocol registration and the rest of the
 * module. Names follow a fixed pattern: a notification ends in _notify, a response in _resp and a
 * request in _req, and every response here has a request constant with the same stem, such as
 * device_connect_req and device_connect_resp. Apart from ONLINE_STATE_PATTERN these are
 * compile-time constants, so Java copies their values into the classes that use them and a changed
 * value only takes effect there after those classes are recompiled.
 */
package com.galdarix.uhome.control.base.json;

public class ProtocolConst {

    /**
     * 主动(被动接收)通知
     */
    public static final String NOTIFY_DEVICE_ALARM = "device_alarm_notify";
    /**
     * Registered in ControlBaseProtocol against the notify classes the handlers cast to, so
     * renaming a value here changes which incoming messages reach those handlers.
     */
    public static final String NOTIFY_DEVICE_ATTR = "device_attr_notify";
    public static final String NOTIFY_DEVICE_STATE = "device_state_notify";

    /**
     * 响应
     */
    public static final String RESP_DEVICE_CONNECT = "device_connect_resp";
    /**
     * Each value is the key ControlBaseProtocol binds to a Resp class; the string must match the
     * name the peer sends exactly, case included.
     */
    public static final String RESP_DEVICE_DISCONNECT = "device_disconnect_resp";
    public static final String RESP_DEVICE_OPER = "device_oper_resp";
    public static final String RESP_DEVICE_ATTR_READ = "device_attr_read_resp";
    public static final String RESP_DEVICE_ATTR_WRITE = "device_attr_write_resp";
    public static final String RESP_DEVICE_SET_GATEWAY = "device_set_gateway_resp";
    public static final String RESP_DEVICE_BIND_INFO = "device_get_bind_info_resp";
    public static final String RESP_DEVICE_GET_NETWORK_QUALITY = "device_get_network_quality_resp";
    public static final String RESP_CLOUD_GET_DEVICE_INFO = "cloud_get_device_info_resp";
    public static final String RESP_CLOUD_BIND_DEVICE = "cloud_bind_device_resp";
    public static final String RESP_DEVICE_GET_CACHE_PROPERTY = "device_get_all_property_from_cloud_cache_resp";
    public static final String RESP_DEVICE_GET_CACHE_ALARM = "device_get_all_alarm_from_cloud_cache_resp";
    public static final String RESP_DEVICE_GET_STATE = "device_get_state_resp";

    /**
     * 请求
     */
    public static final String REQ_DEVICE_CONNECT = "device_connect_req";
    /**
     * Request names mirror the response names stem for stem, for example device_get_state_req and
     * device_get_state_resp.
     */
    public static final String REQ_DEVICE_DISCONNECT = "device_disconnect_req";
    public static final String REQ_DEVICE_OPER = "device_oper_req";
    public static final String REQ_DEVICE_ATTR_READ = "device_attr_read_req";
    public static final String REQ_DEVICE_ATTR_WRITE = "device_attr_write_req";
    public static final String REQ_DEVICE_SET_GATEWAY = "device_set_gateway_req";
    public static final String REQ_DEVICE_BIND_INFO = "device_get_bind_info_req";
    public static final String REQ_DEVICE_GET_NETWORK_QUALITY = "device_get_network_quality_req";
    public static final String REQ_CLOUD_GET_DEVICE_INFO = "cloud_get_device_info_req";
    public static final String REQ_CLOUD_BIND_DEVICE = "cloud_bind_device_req";
    public static final String REQ_CLOUD_GET_DEVICE_LIST = "cloud_get_device_list_req";
    public static final String REQ_DEVICE_GET_CACHE_PROPERTY = "device_get_all_property_from_cloud_cache_req";
    public static final String REQ_DEVICE_GET_CACHE_ALARM = "device_get_all_alarm_from_cloud_cache_req";
    public static final String REQ_DEVICE_GET_STATE = "device_get_state_req";

    /**
     * These four names feed ONLINE_STATE_PATTERN, which unlike the other constants is computed by
     * String.format when the class initialises, so it is not inlined into callers and picks up any
     * change here at run time.
     */
    public static final String ONLINE_STATE_OFFLINE = "OFFLINE";
    public static final String ONLINE_STATE_CONNECT_FAILED = "CONNECT_FAILED";
    public static final String ONLINE_STATE_CONNECTING = "CONNECTING";
    public static final String ONLINE_STATE_CONNECTED = "CONNECTED";
    /**
     * Separate from the four state names and not part of ONLINE_STATE_PATTERN.
     */
    public static final String ONLINE_STATE_PREFIX = "STATUS_";
    /**
     * Pattern built from the four state names.
     */
    public static final String ONLINE_STATE_PATTERN = String.format("^%s|%s|%s|%s$",
            ONLINE_STATE_OFFLINE,
            ONLINE_STATE_CONNECT_FAILED,
            ONLINE_STATE_CONNECTING,
            ONLINE_STATE_CONNECTED);

}
