/*
 * Compile-time constants shared by the SDK: package and key names, a service endpoint address,
 * retry counts and timeouts in seconds, command names, channel tags, numbered mode, kind, state
 * and level values, and a nested set of integer error codes. Every field is public static final
 * and set from a literal, so javac copies the value into each caller, and a changed value takes
 * effect there only after those callers are recompiled.
 */
package com.galdarix.uhome.usdk.base;

public class UsdkConstants {

    public static final String PACKAGE_NAME = "com.galdarix.uhome.usdk";

    public static final String OTA_PKG_NAME = "ota_pkg";

    public static final String SMART_PACKAGE_NAME = "com.galdarix.uhome.smart";

    public static final String SERVER_TYPE_KEY = "SERVER_TYPE";

    public static final String APP_ID_KEY = "APP_ID";

    public static final String APP_KEY_KEY = "APP_KEY";

    public static final String DOWN_URL_BY_FORMAT = "https://config-service.example:443/hardwareconfig/config/getDownUrlByFormat";

    /**
     * API执行重试间隔（秒）
     */
    public static final int RETRY_INTERVAL_SECONDS = 5;

    /**
     * 连接超时时长（秒）
     */
    public static final int CONNECT_TIMEOUT_SECONDS = 15;

    /**
     * 执行重试次数
     */
    public static final int RETRY_TIMES = 2;

    /**
     * Scan重试次数
     */
    public static final int SCAN_RETRY_TIMES = 5;

    /**
     * 长超时时长，120秒
     */
    public static final int LONG_TIMEOUT_SECONDS = 120;

    /**
     * 短超时时长，15秒
     */
    public static final int SHORT_TIMEOUT_SECONDS = 15;

    /** 获取所有的报警信息 */
    public static final String ALL_ALARM_COMMAND = "getAllAlarm";

    /** 获取所有的属性信息 */
    public static final String ALL_PROPERTY_COMMAND = "getAllProperty";

    /**
     * The MODE, KIND, STATE and LEVEL constants are named after their own values, so the caller
     * has to know from context which set a number belongs to. Equal values in different sets, such
     * as MODE_THREE and STATE_THREE (both 3), cannot be told apart at runtime.
     */
    public static final int MODE_THREE = 3;

    public static final int MODE_SEVEN = 7;

    public static final int MODE_EIGHT = 8;

    public static final int MODE_ONE = 1;

    public static final int MODE_ZERO = 0;


    /** MQTT over UGW认证命令 */
    public static final String MQTT_UGW_AUTH_COMMAND = "mqttUGWAuth";

    public static final String LOCAL_CHANNEL = "local";

    public static final String CLOUD_CHANNEL = "cloud";

    public static final String UGW_CHANNEL = "ugw";

    public static final String BLE_CHANNEL = "ble";

    public static final String NOUMENON_CHANNEL = "noumenon";

    public static final int KIND_ZERO = 0;

    public static final int KIND_ONE = 1;

    public static final int STATE_ZERO = 0;

    public static final int STATE_ONE = 1;

    public static final int STATE_TWO = 2;

    public static final int STATE_THREE = 3;

    public static final int STATE_FOUR = 4;

    public static final int LEVEL_ZERO = 0;

    public static final int LEVEL_TWO = 2;

    public static final int LEVEL_SIX = 6;
    
    public static final int LEVEL_SEVEN = 7;

    public static final int LEVEL_EIGHT = 8;
    
    public static final int LEVEL_NINE = 9;

    public static final int LEVEL_TEN = 10;


    public static final int PORT_UDP_CONFIG = 0x00010001;
    public static final int PORT_TCP_CONFIG = 0x00010002;

    /**
     * These codes are separate from the ErrorConst table, and none of them appears there. Passing
     * DEVICE_OFFLINE_CODE (-21103) to ErrorConst.getErrorConstById, for example, gives
     * ERR_INTERNAL with -21103 kept as its second id.
     */
    public static final class ErrorCodes {

        public static final int GENERIC_FAILURE = -1;
        public static final int CANCELLED = -2;

        /** 网络超时 */
        public static final int NETWORK_TIMEOUT = -1001;
        /** 网络不可用 */
        public static final int NETWORK_UNREACHABLE = -1002;
        /** 设备不在线 */
        public static final int DEVICE_OFFLINE_CODE = -21103;

        /** 用户名或密码错误 */
        public static final int AUTH_FAILED_CODE = -21011;

        /** 执行绑定失败 */
        public static final int BIND_FAILED_CODE = -21017;

        public static final int PARAM_INVALID_CODE = -21954;

    }

}
