/*
 * Thin wrappers over the SDK's NetworkUtils for the current Wi-Fi network's name and access point
 * id.
 */
package com.dorvolin.ltyx.utils;

import android.content.Context;

import com.galdarix.library.common.util.NetworkUtils;

/**
 * Current Wi-Fi network, read through the SDK's NetworkUtils.
 */
public class WifiUtils {

    /** What NetworkUtils and Android report when no SSID is available. */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private WifiUtils() {
    }

    /** SSID without quotes, or "" when none is available. */
    public static String getWifiTitle(Context context) {
        String ssid = NetworkUtils.getWifiSsid(context);
        // The equals call is made on the constant, so a null SSID does not throw and is passed
        // through as null.
        return UNKNOWN_SSID.equals(ssid) ? "" : ssid;
    }

    /** BSSID as 12 upper-case hex digits without separators, or "" when none is available. */
    public static String getBSSID(Context context) {
        return NetworkUtils.getBssid(context);
    }
}
