/*
 * Single-method callback that receives the new NetworkStatus on each change.
 */
package com.galdarix.library.common.ping;

/**
 * Told of each network state change that NetworkMonitor sees.
 */
public interface NetworkObserver {
    void onNetworkStateChange(NetworkStatus status);
}
