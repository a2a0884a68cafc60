/*
 * Exposes the base layer's ErrorConst codes as a public enum: each constant holds one ErrorConst
 * and forwards its error id, second error id and info text to it. Callers turn a base ErrorConst
 * into a constant here with getErrorConst, which matches by constant name through getInstance and
 * falls back to ERR_INTERNAL. toError then packages the result as a uSDKError. The wrapped
 * ErrorConst is per-constant state that getErrorConst can replace, so what a constant reports
 * depends on the last conversion done for it.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public enum uSDKErrorConst {

    /**
     * Each constant is named exactly like the ErrorConst it wraps. getErrorConst relies on this,
     * since it finds the constant with valueOf(error.name()), so renaming one side without the
     * other makes that error come back as ERR_INTERNAL.
     */
    RET_USDK_OK(ErrorConst.RET_USDK_OK),

    ERR_USDK_INVALID_PARAM(ErrorConst.ERR_USDK_INVALID_PARAM),

    ERR_USDK_UNSTARTED(ErrorConst.ERR_USDK_UNSTARTED),

    ERR_USDK_TIMEOUT(ErrorConst.ERR_USDK_TIMEOUT),

    ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD(ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD),

    ERR_USDK_NOT_CALL_INIT(ErrorConst.ERR_USDK_NOT_CALL_INIT),

    /**
     * ERR_INTERNAL is the result for a null error in getErrorConst and for any name getInstance
     * cannot resolve.
     */
    ERR_INTERNAL(ErrorConst.ERR_INTERNAL),

    ERR_USDK_ALREADY_STOPPED(ErrorConst.ERR_USDK_ALREADY_STOPPED),

    ERR_USDK_CLOUD_COMMON_ERROR(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR),

    ERR_USDK_INVALID_COMMAND(ErrorConst.ERR_USDK_INVALID_COMMAND),

    ERR_MODULE_UNSTARTED(ErrorConst.ERR_MODULE_UNSTARTED),

    ERR_MODULE_STOPPED(ErrorConst.ERR_MODULE_STOPPED),

    ERR_USDK_APPID_APPKEY_NULL(ErrorConst.ERR_USDK_APPID_APPKEY_NULL),

    ERR_USDK_SSID_NOT_MATCHING(ErrorConst.ERR_USDK_SSID_NOT_MATCHING),

    ERR_USDK_START_FAILED(ErrorConst.ERR_USDK_START_FAILED),

    ERR_USDK_STARTING(ErrorConst.ERR_USDK_STARTING),

    ERR_USDK_ROUTER_VERSION_TOO_LOW(ErrorConst.ERR_USDK_ROUTER_VERSION_TOO_LOW),

    ERR_USDK_ROUTER_TYPE_UNSPPORTED(ErrorConst.ERR_USDK_ROUTER_TYPE_UNSPPORTED),

    ERR_USDK_CLOUD_OFFLINE(ErrorConst.ERR_USDK_CLOUD_OFFLINE),

    ERR_USDK_FEATURE_NOT_SUPPORT(ErrorConst.ERR_USDK_FEATURE_NOT_SUPPORT),

    ERR_USDK_REMOTE_DEVICE_DUPLICATE(ErrorConst.ERR_USDK_REMOTE_DEVICE_DUPLICATE),

    ERR_USDK_REMOTE_DEVICE_NOT_EXIST(ErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST),

    ERR_USDK_WIFI_NOT_ENABLE(ErrorConst.ERR_USDK_WIFI_NOT_ENABLE),

    ERR_USDK_DEVICE_SCANNING(ErrorConst.ERR_USDK_DEVICE_SCANNING),

    ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST(ErrorConst.ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST),

    ERR_USDK_DEVICE_CONFIG_IN_PROGRESS(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS),

    ERR_USDK_CONFIG_BE_CANCELED(ErrorConst.ERR_USDK_CONFIG_BE_CANCELED),

    ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE(ErrorConst.ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE),

    ERR_USDK_CONFIG_OK_BUT_NETWORK_NOT_SWITCH_TO_CONFIG_SSID(ErrorConst.ERR_USDK_CONFIG_OK_BUT_NETWORK_NOT_SWITCH_TO_CONFIG_SSID),

    ERR_USDK_DEVICE_UPLUSID_INVALID(ErrorConst.ERR_USDK_DEVICE_UPLUSID_INVALID),

    ERR_USDK_TIMEOUT_WITHOUT_GETCONFIGINFO_ACK(ErrorConst.ERR_USDK_TIMEOUT_WITHOUT_GETCONFIGINFO_ACK),

    ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK(ErrorConst.ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK),

    ERR_USDK_SOFTAP_CONFIG_IS_CANCELED_BY_USER(ErrorConst.ERR_USDK_SOFTAP_CONFIG_IS_CANCELED_BY_USER),

    ERR_USDK_DEVICE_UPLUSID_NOT_MATCH(ErrorConst.ERR_USDK_DEVICE_UPLUSID_NOT_MATCH),

    ERR_USDK_CURRENT_SSID_IS_NOT_IOT(ErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT),

    ERR_USDK_SOFTAP_CONFIG_NOT_RECEIVE_ACK_BUT_SSID_CHANGED(ErrorConst.ERR_USDK_SOFTAP_CONFIG_NOT_RECEIVE_ACK_BUT_SSID_CHANGED),

    ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_FIND_DEVICE(ErrorConst.ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_FIND_DEVICE),

    ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_SWITCH_TO_CONFIGED_SSID(ErrorConst.ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_SWITCH_TO_CONFIGED_SSID),

    ERR_USDK_PASSWORD_LENGTH_INVALID(ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID),

    ERR_USDK_BLE_NOT_OPEN(ErrorConst.ERR_USDK_BLE_NOT_OPEN),

    ERR_USDK_NOT_RECV_ACK(ErrorConst.ERR_USDK_NOT_RECV_ACK),

    ERR_USDK_NETWORK_IS_SWITCHED(ErrorConst.ERR_USDK_NETWORK_IS_SWITCHED),

    ERR_USDK_NETWORK_IS_NONE(ErrorConst.ERR_USDK_NETWORK_IS_NONE),

    ERR_USDK_PHONE_IS_OFFLINE(ErrorConst.ERR_USDK_PHONE_IS_OFFLINE),

    ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE(ErrorConst.ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE),

    ERR_USDK_BLE_IS_POWER_OFF(ErrorConst.ERR_USDK_BLE_IS_POWER_OFF),

    ERR_USDK_DEVICE_ALREADY_CONNECTED(ErrorConst.ERR_USDK_DEVICE_ALREADY_CONNECTED),

    ERR_USDK_DEVICE_READ_ATTR(ErrorConst.ERR_USDK_DEVICE_READ_ATTR),

    ERR_USDK_DEVICE_NOT_CONNECT(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT),

    ERR_USDK_DEVICE_NOT_CONNECTED(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED),

    ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT(ErrorConst.ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT),

    ERR_USDK_DEVICE_IS_BUSY(ErrorConst.ERR_USDK_DEVICE_IS_BUSY),

    ERR_USDK_DEVICE_NOT_LOCAL(ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL),

    ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST),

    ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN(ErrorConst.ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN),

    ERR_USDK_DEVICE_IS_OFFLINE(ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE),

    ERR_USDK_GATEWAY_IS_CONNECTED(ErrorConst.ERR_USDK_GATEWAY_IS_CONNECTED),

    ERR_USDK_NOT_SUPPORT(ErrorConst.ERR_USDK_NOT_SUPPORT),

    ERR_USDK_DEVICE_NOT_NETQUALITY(ErrorConst.ERR_USDK_DEVICE_NOT_NETQUALITY),

    ERR_USDK_DEVICE_NOT_GET_NETQUALITY(ErrorConst.ERR_USDK_DEVICE_NOT_GET_NETQUALITY),

    ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE(ErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE),

    ERR_USDK_DEVICE_AUTHORIZE_ERROR(ErrorConst.ERR_USDK_DEVICE_AUTHORIZE_ERROR),

    ERR_USDK_DEVICE_AUTHORIZE_INVALID_ERROR(ErrorConst.ERR_USDK_DEVICE_AUTHORIZE_INVALID_ERROR),

    ERR_USDK_DEVICE_QUERY_AUTHORIZE_STATUS_FAILURE(ErrorConst.ERR_USDK_DEVICE_QUERY_AUTHORIZE_STATUS_FAILURE),

    ERR_USDK_DEVICE_NOT_FOUND(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND),

    ERR_USDK_DEVICE_REMOTE_STATE_NOT_READY(ErrorConst.ERR_USDK_DEVICE_REMOTE_STATE_NOT_READY),

    ERR_USDK_BLE_CHARACTERISTICS_NOT_FOUND(ErrorConst.ERR_USDK_BLE_CHARACTERISTICS_NOT_FOUND),

    ERR_USDK_BLE_OPERATION_NOT_SUPPORT(ErrorConst.ERR_USDK_BLE_OPERATION_NOT_SUPPORT),

    ERR_USDK_TRACE_IS_NOT_STARTED(ErrorConst.ERR_USDK_TRACE_IS_NOT_STARTED),

    ERR_USDK_TRACE_NODE_DUPLICATED(ErrorConst.ERR_USDK_TRACE_NODE_DUPLICATED),

    ERR_USDK_TRACE_NODE_STEP_DISORDER(ErrorConst.ERR_USDK_TRACE_NODE_STEP_DISORDER),

    ERR_USDK_DEVICE_IS_IN_BINDING(ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING),

    ERR_USDK_DEVICE_IS_NOT_IN_BINDING(ErrorConst.ERR_USDK_DEVICE_IS_NOT_IN_BINDING),

    ERR_USDK_BIND_DEVICE_IS_CANCELED(ErrorConst.ERR_USDK_BIND_DEVICE_IS_CANCELED),

    ERR_USDK_GET_BINDINFO_TIMEOUT(ErrorConst.ERR_USDK_GET_BINDINFO_TIMEOUT),

    ERR_USDK_BIND_DEVICE_TIMEOUT(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT),

    ERR_USDK_CREATE_SECURITY_SDK_BIND_CLASS_FAIL(ErrorConst.ERR_USDK_CREATE_SECURITY_SDK_BIND_CLASS_FAIL),

    ERR_USDK_CAMERA_SDK_COMMON_ERROR(ErrorConst.ERR_USDK_CAMERA_SDK_COMMON_ERROR),

    ERR_USDK_UGW_DEVICE_ADDING(ErrorConst.ERR_USDK_UGW_DEVICE_ADDING),

    ERR_USDK_UGW_DEVICE_ALREADY_ADD(ErrorConst.ERR_USDK_UGW_DEVICE_ALREADY_ADD),

    ERR_USDK_UGW_HOST_DEVICE_NOT_ADD(ErrorConst.ERR_USDK_UGW_HOST_DEVICE_NOT_ADD),

    ERR_USDK_PING_IS_IN_WORKING(ErrorConst.ERR_USDK_PING_IS_IN_WORKING),

    ERR_USDK_PING_IS_STOPED(ErrorConst.ERR_USDK_PING_IS_STOPED),

    ERR_USDK_HTTP_DNS_ERROR(ErrorConst.ERR_USDK_HTTP_DNS_ERROR),

    ERR_USDK_FOTA_INFO_IS_NULL(ErrorConst.ERR_USDK_FOTA_INFO_IS_NULL),

    ERR_USDK_DONT_NEED_FOTA(ErrorConst.ERR_USDK_DONT_NEED_FOTA),

    ERR_USDK_DONT_NEED_OTA(ErrorConst.ERR_USDK_DONT_NEED_OTA),

    ERR_USDK_MODULE_IS_OTAING(ErrorConst.ERR_USDK_MODULE_IS_OTAING),

    ERR_USDK_MODULE_OTA_TIMEOUT(ErrorConst.ERR_USDK_MODULE_OTA_TIMEOUT),

    ERR_USDK_MODULE_OTA_SEARCH_FAIL(ErrorConst.ERR_USDK_MODULE_OTA_SEARCH_FAIL),

    /**
     * A base ErrorConst with no same-named constant in this list resolves to ERR_INTERNAL in
     * getInstance.
     */
    ERR_USDK_DEVICE_IS_NOT_BOUND(ErrorConst.ERR_USDK_DEVICE_IS_NOT_BOUND);

    /**
     * Not final: getErrorConst reassigns it on the shared enum constant, so every holder of that
     * constant sees the new id, second id and info from then on.
     */
    private ErrorConst errorConst;

    uSDKErrorConst(ErrorConst errorConst) {
        this.errorConst = errorConst;
    }

    /**
     * All three getters read the currently wrapped ErrorConst, not a value fixed on the constant
     * itself.
     */
    public int getErrorId() {
        return errorConst.getErrorId();
    }

    /**
     * Returns the info text, not the constant name; toError and toString use it as the
     * description.
     */
    public String getValue() {
        return errorConst.getErrorInfo();
    }

    /**
     * The second id is shown by toString but is not carried into the uSDKError built by toError.
     */
    public int getSecondErrorId() {
        return errorConst.getSecondErrorId();
    }

    /**
     * Converts a base error by name. For example, an ErrorConst named ERR_USDK_TIMEOUT yields
     * ERR_USDK_TIMEOUT, whose wrapped value is then rebuilt from that error's id, second id and
     * info, so any custom values it carries replace the ones set at enum initialization.
     */
    public static uSDKErrorConst getErrorConst(ErrorConst error) {
        uSDKErrorConst resultConst;
        // A null error maps to ERR_INTERNAL with its wrapped value left untouched.
        if (error == null) {
            resultConst = ERR_INTERNAL;
        } else {
            // If the name matches no constant here, this is ERR_INTERNAL, and the next line then
            // overwrites ERR_INTERNAL's wrapped value with the unmatched error's values.
            resultConst = getInstance(error.name());
            resultConst.errorConst = ErrorConst.getCustomErrorConst(error.getErrorId(), error.getSecondErrorId(), error.getErrorInfo());
        }
        return resultConst;
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
     * null. Both are caught here, so the method returns ERR_INTERNAL instead of throwing.
     */
    public static uSDKErrorConst getInstance(String content) {
        uSDKErrorConst usdkec;
        try {
            usdkec = valueOf(content);
        } catch (Exception e) {
            usdkec = ERR_INTERNAL;
        }
        return usdkec;
    }

    /**
     * Builds a new uSDKError on each call from the currently wrapped ErrorConst, copying only the
     * id as code and the info text as description.
     */
    public uSDKError toError() {
        uSDKError error = new uSDKError();
        error.setCode(getErrorId());
        error.setDescription(getValue());
        return error;
    }

    @Override
    public String toString() {
        // Reads through the getters, so the output reflects any replacement made by getErrorConst.
        return "uSDKErrorConst{" +
                "errorId=" + getErrorId() +
                ", secondErrorId=" + getSecondErrorId() +
                ", errorInf=" + getValue() +
                '}';
    }
}
