/*
 * Declares the native cloud methods that CloudControl calls, plus a static helper that resolves a
 * host name to one IP address string. resolveIpByName asks an HTTP DNS resolver first and falls
 * back to NetworkUtils when the lookup throws. The two log-module overrides give this native layer
 * the names CTL and CLOUD.
 */
package com.galdarix.uhome.control.cloud.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.usdk.base.service.BaseNative;

import java.net.InetAddress;
import java.util.List;

public class CloudControlNative extends BaseNative{
    private static final com.galdarix.library.okhttp.httpdns.HttpDnsResolver DNS = new com.galdarix.library.okhttp.httpdns.HttpDnsResolver();
    private long handle;

    public static String resolveIpByName(String host) {
        String addr = null;
        try {
            List<InetAddress> adders = DNS.lookup(host);
            // The first address in the list is used. A null list gives null without any fallback,
            // while an empty list makes get(0) throw, which lands in the catch and the fallback.
            addr = adders == null ? null : adders.get(0).getHostAddress();
        } catch (Exception e) {
            uSDKLogger.e("CTL", "CLOUD", "resolveIpByName Exception: " + e.toString());
            addr = NetworkUtils.resolveIpByName(host);
        }
        return addr;
    }

    public native int userCreate(long profileHandle, int rootCA, String clientId, String key, String userName, int port);
    public native void userDelete();
    public native int userStart();
    public native int userStop();
    public native int devControl(String jsonStr);
    /**
     * The parameters are named jsonStr and params, but CloudControl passes a device id and an
     * uplus id in them.
     */
    public native int devLogin(String jsonStr, String params);
    public native int devLogout(String jsonStr);
    public native int caeCloudState();

    public long getHandle() {
        return handle;
    }

    @Override
    protected String getLogMainModule() {
        return "CTL";
    }

    @Override
    protected String getLogSubModule() {
        return "CLOUD";
    }
}
