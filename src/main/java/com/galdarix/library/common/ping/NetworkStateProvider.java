/*
 * Registers and unregisters observers of network changes and reports the current status; being an
 * observer itself, it can also receive status changes.
 */
package com.galdarix.library.common.ping;

import android.content.Context;

public interface NetworkStateProvider extends NetworkObserver {
    void register(Context context, NetworkObserver observer);

    void unregister(Context context, NetworkObserver observer);

    NetworkStatus getConnectStatus();
}
