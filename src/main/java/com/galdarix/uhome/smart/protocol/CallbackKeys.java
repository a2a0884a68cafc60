/*
 * String keys that name the callback messages of the module. Each value is its own constant name
 * in lower case. ProtocolRegistry registers each of these keys with a notify class, so a key added
 * here has no class until it is registered there too.
 */
package com.galdarix.uhome.smart.protocol;

public class CallbackKeys {

    /**
     * In ProtocolRegistry, the read, write and op keys share their notify classes with the
     * NOUMENON attribute-read, attribute-write and operation keys, so both key sets map to the
     * same types.
     */
    public static final String DEV_READ_CB = "dev_read_cb";
    public static final String DEV_WRITE_CB = "dev_write_cb";
    public static final String DEV_OP_CB = "dev_op_cb";

    //云状态
    public static final String DEV_CLOUD_STATE_CB = "dev_cloud_state_cb";

    /**
     * 透传
     */
    public static final String DEV_BUSINESS_CB = "dev_business_cb";

    /**
     * 设备注册窗口
     */
    public static final String DEV_BIND_WINDOW_CB = "dev_bind_window_cb";

    //设备获取本地key响应
    public static final String DEV_GET_LOCAL_KEY_RSP_CB = "dev_get_local_key_rsp_cb";

    //获取云端消息
    public static final String DEV_CLOUD_MSG_RSP_CB = "dev_cloud_msg_rsp_cb";

    //连接云端失败
    public static final String SERVER_CONNECT_FAILED = "server_connect_failed";

    //云端重连成功
    public static final String SERVER_RECONNECT_SUC = "server_reconnect_suc";

    //设备请求
    public static final String NOUMENON_DEVICE_REQ = "noumenon_device_req";

    //设备属性读请求
    public static final String NOUMENON_DEVICE_ATTR_READ_REQ = "noumenon_device_attr_read_req";

    //设备属性写请求
    public static final String NOUMENON_DEVICE_ATTR_WRITE_REQ = "noumenon_device_attr_write_req";

    //设备操作请求
    public static final String NOUMENON_DEVICE_OPER_REQ = "noumenon_device_oper_req";

    /**
     * 设备认证token
     */
    public static final String DEV_AUTH_TOKEN_CB = "dev_auth_token_cb";

    /**
     * 绑定设备结果
     */
    public static final String BIND_DEV_RSP_CB = "bind_dev_rsp_cb";

    /**
     * wifi扫描状态
     */
    public static final String WIFI_SCAN_STATUS_CB = "wifi_scan_status_cb";

    /**
     * wifi 设备扫描 新增设备
     */
    public static final String WIFI_ADD_DEV_CB = "wifi_add_dev_cb";

    /**
     * wifi 设备扫描 删除设备
     */
    public static final String WIFI_DEL_DEV_CB = "wifi_del_dev_cb";


    /*-----------------------**********************配网********************------------------------------------*/
    public static final String CONF_NOTIFY_PROGRESS_CB = "conf_notify_progress_cb";

    /**
     * Paired with the progress key above; ProtocolRegistry registers these two configuration keys
     * last, with separate classes.
     */
    public static final String CONF_NOTIFY_RES_CB = "conf_notify_res_cb";
}
