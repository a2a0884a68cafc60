/*
 * Turns system connectivity and Wi-Fi hotspot broadcasts into NetworkStatus values and fans them
 * out to registered observers through one shared instance. The receiver is registered with the
 * system when the first observer is added and unregistered when the list empties. Both steps are
 * synchronized so the size check and the registration stay consistent. Each broadcast builds a
 * status from the context and the remembered hotspot flag, caches it, and pushes it to every
 * observer in list order.
 */
package com.galdarix.library.common.ping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkMonitor extends BroadcastReceiver implements NetworkStateProvider {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Remembered between broadcasts because a connectivity broadcast carries no hotspot state;
     * every status built in onReceive reads it.
     */
    private AtomicBoolean apEnabled= new AtomicBoolean(false);
    /**
     * Copy-on-write so the broadcast thread can iterate in onNetworkStateChange while register and
     * unregister change the list; the same observer added twice is held twice and notified twice.
     */
    private List<NetworkObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Null until the first broadcast arrives; overwritten on every call to onNetworkStateChange,
     * including with null.
     */
    private NetworkStatus connectStatus;

    @Override
    public synchronized void register(Context context, NetworkObserver observer) {
        if (context == null) {
            uSDKLogger.e("registerNetworkReceiver error context is null");
            return;
        }
        observers.add(observer);

        // A size of one means this call added the first observer, so the receiver is registered
        // once per change from empty to non-empty.
        if (observers.size() == 1) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            context.registerReceiver(this, intentFilter);
        } else if (connectStatus != null) {
            // Later observers get the last status at once, as the first gets the sticky broadcast.
            observer.onNetworkStateChange(connectStatus);
        }
    }

    @Override
    public synchronized void unregister(Context context, NetworkObserver observer) {
        if (context == null) {
            uSDKLogger.e("unRegisterNetworkReceiver error context is null");
            return;
        }

        observers.remove(observer);

        // The receiver stays registered while any observer remains; only removing the last one
        // detaches it.
        if (observers.isEmpty()) {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onNetworkStateChange(NetworkStatus status) {
        this.connectStatus = status;
        if (this.connectStatus == null) {
            uSDKLogger.e("onNetworkStateChange connectStatus is null");
            return;
        }

        uSDKLogger.d("onNetworkStateChange <%s>", this.connectStatus.toString());

        if (observers != null) {
            for (NetworkObserver observer : observers) {
                observer.onNetworkStateChange(this.connectStatus);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        uSDKLogger.d("NetworkMonitor onReceive <%s>", intent.getAction());

        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
            //handle wifi ap state
            int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            // Any other state value, including the default 0 when the extra is absent, changes
            // neither the flag nor the cached status.
            if (extraWifiState == 13) {
                // ap enabled
                apEnabled.set(true);
                onNetworkStateChange(NetworkStatus.from(context, apEnabled.get()));
            } else if (extraWifiState == 11) {
                // ap disabled
                apEnabled.set(false);
                onNetworkStateChange(NetworkStatus.from(context, apEnabled.get()));
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            //handle wifi and mobile state
            onNetworkStateChange(NetworkStatus.from(context, apEnabled.get()));
        }
    }

    /**
     * Queries the current active network on each call rather than reading the cached status.
     */
    public boolean isNetworkAvailable(Context context) {
        // -1 is NetworkUtils' value for no active network.
        return NetworkUtils.getActiveNetworkType(context) != -1;
    }

    /**
     * Returns null before the first broadcast.
     */
    @Override
    public NetworkStatus getConnectStatus() {
        return connectStatus;
    }
}
