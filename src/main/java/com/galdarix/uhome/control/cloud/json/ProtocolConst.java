/*
 * Defines the string names that identify each cloud message kind in the JSON protocol. Notify
 * names end in _notify, request names in _req and response names in _resp. Each request shares its
 * stem with its response, as device_start_board_fota_req and device_start_board_fota_resp do.
 * These constants are the keys that ControlCloudProtocol registers against message classes.
 */
package com.galdarix.uhome.control.cloud.json;

/**
 * Constants only; nothing here is computed or changed at run time.
 */
public class ProtocolConst {

    /** 资源连接状态 */
    public static final String NOTIFY_RESOURCE_CONNECT_STATE = "resource_connect_state_notify";

    /** 资源事件 */
    public static final String NOTIFY_RESOURCE_EVENT = "resource_event_notify";

    /** 资源数据 */
    public static final String NOTIFY_RESOURCE_DATA = "resource_data_notify";

    /** 设备绑定 */
    public static final String NOTIFY_DEVICE_BIND = "device_bind_notify";

    /** 设备解绑 */
    public static final String NOTIFY_DEVICE_UNBIND = "device_unbind_notify";

    /** 设备添加 */
    public static final String NOTIFY_DEVICE_ADD = "device_add_notify";

    /** 设备删除 */
    public static final String NOTIFY_DEVICE_DEL = "device_delete_notify";

    /** 设备 AccessToken 失效 */
    public static final String NOTIFY_INVALID_TOKEN = "invalid_token_notify";

    /** 云端业务 */
    public static final String NOTIFY_CLOUD_BUSINESS= "cloud_business_notify";

    /** 云端状态 */
    public static final String NOTIFY_CLOUD_STATE= "cloud_state_notify";

    /** 云端追踪CB */
    public static final String NOTIFY_TRACE_CB= "cloud_trace_cb_notify";
//设备升级,Fota状态
    public static final String NOTIFY_FOTA_STATUS = "device_board_fota_status_notify";

    /** 发起Fota升级 */
    public static final String REQ_BOARD_FOTA = "device_start_board_fota_req";
    /**
     * Response name for the FOTA start request above; the two differ only in the _req/_resp
     * suffix.
     */
    public static final String RESP_BOARD_FOTA = "device_start_board_fota_resp";

    /**
     * 主动拉取FOTA状态请求
     */
    public static final String REQ_FETCH_FOTA_STATUS = "device_get_fota_status_req";
    public static final String RESP_FETCH_FOTA_STATUS = "device_get_fota_status_resp";

    /**
     * 开放绑定时间
     */
    public static final String REQ_CLOUD_OPEN_USER_BIND_TIME_WINDOW = "cloud_open_user_bind_time_window_req";
    public static final String RESP_CLOUD_OPEN_USER_BIND_TIME_WINDOW = "cloud_open_user_bind_time_window_resp";
}
