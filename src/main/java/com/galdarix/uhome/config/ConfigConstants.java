/*
 * Collects shared constants for device configuration: type labels, timeout and interval values,
 * length limits for network and binding inputs, a list of error codes, and marker strings.
 */
package com.galdarix.uhome.config;

import com.galdarix.uhome.usdk.base.BaseConstants;

public class ConfigConstants extends BaseConstants {

    public final static String TYPE_BLE = "BLE";

    public final static String TYPE_BD_INF = "BD-INF";

    public final static String TYPE_BD2CLD = "BD2CLD";

    @Deprecated
    public static final int LEGACY_WAIT_SEC = 62;

    public static final int SOFTAP_POLL_SEC = 15;

    public static final int SCAN_TIMEOUT_SEC = 60;
    public static final int CONNECT_TIMEOUT_SEC = 30;
    public static final int CONFIG_TIMEOUT_SEC = 120;
    public static final int BIND_TIMEOUT_SEC = 60;
    public static final int HEARTBEAT_SEC = 20;

    public static final int SERVER_TIMEOUT_SEC = 120;
    public static final int TOKEN_TIMEOUT_SEC = 90;
    public static final int RETRY_DELAY_SEC = 30;
    public static final int LONG_TIMEOUT_SEC = 180;
    public static final int SHORT_DELAY_SEC = 5;

    public static final int MAX_WAIT_SEC = 300;
    public static final int MAX_DEVICE_COUNT = 200;
    public static final int SCAN_INTERVAL_SEC = 20;
    public static final int QUERY_TIMEOUT_SEC = 120;

    //config parameter.
    public static final int SSID_MAX_LEN = 32;
    public static final int PASSWORD_MIN_LEN = 8;
    public static final int PASSWORD_MAX_LEN = 64;
    public static final int BIND_KEY_LEN = 32;
    public static final int TOKEN_MAX_LEN = 64;
    /**
     * The codes are joined by '|' in one string, so a single code is found by splitting on '|' or
     * by matching it as one alternative of a pattern.
     */
    public static final String ERROR_CODE_FILTER = "A00001|A00002|A00003|A00004|A00005|-10003|G20908|G20910";

    public final static String CFG_BD_MARKER = "CFG&BD";
    public final static String SMLK_MARKER = "SMLK";
    public final static String SFAP_MARKER = "SFAP";
    public final static String NOPWD_MARKER = "NOPWD";
}
