/*
 * Static helpers read the device's network state from the system ConnectivityManager and
 * WifiManager: the active network type, the Wi-Fi SSID, BSSID and gateway address, host name
 * resolution, and the hotspot state through reflection. getNetworkId builds one identifier from
 * the type, SSID and gateway, and getBssid passes the raw BSSID through formatBssid. One multicast
 * lock is kept in static state, so acquireMulticastLock and releaseMulticastLock are meant to be
 * used as a pair. Each reader that takes a context returns a fallback value such as -1, an empty
 * string, null or false when the context or system service is null.
 */
package com.galdarix.library.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.galdarix.library.common.logger.uSDKLogger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * 网络工具类
 */
public class NetworkUtils {
    public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    /**
     * Shared by acquireMulticastLock and releaseMulticastLock; it stays null until a WifiManager
     * is found, and after that the same instance is reused.
     */
    private static WifiManager.MulticastLock multicastLock;

    private NetworkUtils() {
    }

    /**
     * 当前激活网络类型
     *
     * @param context app context
     * @return network type
     */
    @SuppressWarnings("deprecation")
    public static int getActiveNetworkType(Context context) {
        // Stays -1 when there is no context, no connectivity service or no active network;
        // otherwise it holds one of the ConnectivityManager TYPE_ constants.
        int nType = -1;

        if (null != context) {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectMgr != null) {
                NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
                if (netInfo != null) {
                    nType = netInfo.getType();
                }
            }
        }

        return nType;
    }

    /**
     * 获取网络标识,当前网络为wifi、使用ssid_路由器IP作为标识，当为以太网时候标识为以太网，以网络类型为标识
     * @param context  app context
     * @return network flag
     */
    public static String getNetworkId(Context context) {
        // Other network types, and the -1 for no active network, leave the identifier empty.
        String id = "";
        int activeType = getActiveNetworkType(context);
        switch (activeType) {
            case ConnectivityManager.TYPE_MOBILE:
                id = "mobile";
                break;
            case ConnectivityManager.TYPE_WIFI:
                id = getWifiSsid(context) + "_" + getRouterIp(context);
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                id = "ethernet";
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * 获取当前wifi的ssid
     *
     * @param context application context
     * @return current wifi ssid
     */
    public static String getWifiSsid(Context context) {
        // Returned as it is when the context, service or connection info is missing or the
        // reported SSID is empty.
        String ssid = "<unknown ssid>";
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String ssidAll = wifiInfo.getSSID();
                    if (!TextUtils.isEmpty(ssidAll)) {
                        // A quoted SSID is unwrapped, so Home inside double quotes becomes Home;
                        // the length check leaves a bare pair of quotes unchanged.
                        if (ssidAll.length() > 2 && ssidAll.startsWith("\"") && ssidAll.endsWith("\"")) {
                            ssid = ssidAll.substring(1, ssidAll.length() - 1);
                        } else {
                            ssid = ssidAll;
                        }
                    }
                }
            }
        }
        return ssid;
    }

    /**
     * 获取当前的路由器IP
     * @param context 上下文
     * @return 路由器IP地址
     */
    public static String getRouterIp(Context context) {
        // Stays null unless a non-zero gateway is found; any exception while reading the DHCP info
        // is logged and also yields null.
        String result = null;

        if (null == context) {
            uSDKLogger.w("getRouterIp with a null context");
        } else {
            try {
                WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiMgr != null) {
                    DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
                    // A gateway of 0 means no gateway is known; Formatter.formatIpAddress turns
                    // the packed int into dotted form.
                    if (0 != dhcpInfo.gateway) {
                        result = Formatter.formatIpAddress(dhcpInfo.gateway);
                    }
                }
            } catch (Exception e) {
                uSDKLogger.e("getRouterIp get excp %s", e);
            }
        }

        return result;
    }

    /**
     * 格式化bssid:转为大写,去掉分隔符,单个字符的分段补0
     *
     * @param bssid wifi bssid
     * @return 不含分隔符的大写bssid
     */
    public static String formatBssid(String bssid) {
        // Null or empty input is returned as it is; input that has no separator comes back only
        // upper-cased.
        if (!TextUtils.isEmpty(bssid)) {
            bssid = bssid.toUpperCase(Locale.getDefault());
            boolean containSeparator = false;
            StringBuilder sbTemp = new StringBuilder();
            for (int i = 0; i < bssid.length(); i++) {
                char ch = bssid.charAt(i);
                // After upper-casing, any character outside 0-9 and A-F counts as a separator and
                // is written as a colon.
                if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F')) {
                    sbTemp.append(ch);
                } else {
                    sbTemp.append(":");
                    containSeparator = true;
                }
            }
            if (containSeparator) {
                StringBuilder sbRet = new StringBuilder();
                // Each segment is kept or padded by its length, so 0:1a:2B:3c:4D:5e gives
                // 001A2B3C4D5E; segments longer than two characters, and empty ones from adjacent
                // separators, are dropped.
                for (String item : sbTemp.toString().split(":")) {
                    if (item.length() == 1) {
                        sbRet.append("0").append(item);
                    } else if (item.length() == 2) {
                        sbRet.append(item);
                    }
                }
                bssid = sbRet.toString();
            }
        }
        return bssid;
    }

    /**
     * 获取当前连接wifi的BSSID(去掉分隔符,大写)
     * @param context application context
     * @return BSSID with 12 chars,like AAFF00000DF2
     */
    public static String getBssid(Context context) {
        // Stays empty when the context, service, connection info or BSSID is missing; otherwise
        // formatBssid turns a colon-separated address into 12 upper-case hex digits.
        String bssid = "";
        if (null == context) {
            uSDKLogger.w("getBSSID with a null context");
        } else {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (null != wifiMgr) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (null != wifiInfo) {
                    String bssidTemp = wifiInfo.getBSSID();
                    if (bssidTemp != null) {
                        bssid = formatBssid(bssidTemp);
                    }
                }
            }
        }
        return bssid;
    }

    /**
     * 获取广播锁
     * @param context 上下文
     */
    public static void acquireMulticastLock(Context context) {
        if (null == context){
            uSDKLogger.i("uSDK start opened multicast fail!context is null");
            return;
        }

        // Only one lock is ever created; later calls acquire it again only when it is not held,
        // so a released lock is acquired again.
        if (null == multicastLock) {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // If no WifiManager is available, the field stays null, so a later call tries to
            // create the lock again.
            if (wifiMgr != null) {
                multicastLock = wifiMgr.createMulticastLock("multicast.test");
                multicastLock.acquire();
                uSDKLogger.d("uSDK start opened multicast!");
            }
        } else if (!multicastLock.isHeld()) {
            // Acquiring only when the lock is not held keeps its reference count at one, since
            // multicast locks are reference-counted by default, so one releaseMulticastLock call
            // frees it.
            multicastLock.acquire();
            uSDKLogger.d("uSDK start opened multicast!");
        }
    }

    /**
     * 释放广播锁
     */
    public static void releaseMulticastLock() {
        // Does nothing when no lock was ever created or the lock is already free, so extra calls
        // are harmless.
        if (null != multicastLock && multicastLock.isHeld()){
            multicastLock.release();
        }
    }

    /**
     * 根据domain解析ip地址
     *
     * @param hostname domain name
     * @return ip address for the domain name
     */
    public static String resolveIpByName(String hostname) {
        uSDKLogger.d("resolveIpByName " + hostname);

        // Stays null for a null or empty name, or when the name cannot be resolved.
        String hostAddress = null;
        if (null == hostname || hostname.length() == 0) {
            uSDKLogger.d("resolveIpByName hostname is null or length is 0");
        } else {
            try {
                // May block while the name is resolved through DNS; a literal address is returned
                // without a lookup.
                InetAddress addr = InetAddress.getByName(hostname);
                hostAddress = addr.getHostAddress();
                uSDKLogger.i("resolveIpByName %s -> %s", hostname, hostAddress);
            } catch (UnknownHostException e) {
                uSDKLogger.i("resolveIpByName get Exception : %s" + e);
            }
        }

        return hostAddress;
    }

    /**
     * 判断热点是否开启
     * @param context 上下文
     * @return 是否开启热点
     */
    public static boolean checkWifiApEnabled(Context context) {
        boolean isWifiApEnabled = false;
        if (null == context) {
            uSDKLogger.i("uSDK checkWifiApEnabled fail!context is null");
        } else {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (null != wifiMgr) {
                try {
                    // The method is looked up by name through reflection; if it is absent,
                    // inaccessible or fails, the exception is logged and false is returned.
                    Method getWifiApState = wifiMgr.getClass().getMethod("isWifiApEnabled");
                    isWifiApEnabled = (boolean) getWifiApState.invoke(wifiMgr);
                } catch (Exception e) {
                    uSDKLogger.e("isWifiApEnabled get excp %s", e);
                }
            }
        }
        return isWifiApEnabled;
    }
}
