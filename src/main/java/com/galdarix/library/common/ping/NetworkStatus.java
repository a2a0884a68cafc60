/*
 * Immutable snapshot built only through from, which reads type and id from NetworkUtils at that
 * moment while the caller supplies the hotspot flag. The query methods derive their answers from
 * those three fields, and several are aliases of others, so either name gives the same value.
 */
package com.galdarix.library.common.ping;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galdarix.library.common.util.NetworkUtils;

/**
 * Connectivity at one moment: the active network's ConnectivityManager type (-1 for none), its
 * id from NetworkUtils.getNetworkId, and whether the phone's hotspot is on. With the hotspot on,
 * the local interfaces change, so searches and the cloud link must restart.
 */
public class NetworkStatus {
    private final int type;
    private final String networkId;
    private final boolean apEnabled;

    private NetworkStatus(int type, String networkId, boolean apEnabled) {
        this.type = type;
        this.networkId = networkId;
        this.apEnabled = apEnabled;
    }

    public static NetworkStatus from(Context context, boolean apEnabled) {
        return new NetworkStatus(NetworkUtils.getActiveNetworkType(context), NetworkUtils.getNetworkId(context),
                apEnabled);
    }

    public boolean isConnected() {
        // -1 means no active network, so any other type, including ones besides Wi-Fi and mobile,
        // counts as connected.
        return type != -1;
    }

    public boolean isWifiConnected() {
        return type == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isMobileConnected() {
        return type == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isRestartRequired() {
        // Depends only on the hotspot flag, not on type or id: any status built with apEnabled
        // true reports a restart as required.
        return apEnabled;
    }

    public boolean isNetworkChanged() {
        return isRestartRequired();
    }

    public int getType() {
        return type;
    }

    public int getNetworkType() {
        return getType();
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getConnectInfo() {
        return getNetworkId();
    }

    @Override
    public String toString() {
        return "NetworkStatus{type=" + type + ", networkId=" + networkId + ", apEnabled=" + apEnabled + '}';
    }
}
