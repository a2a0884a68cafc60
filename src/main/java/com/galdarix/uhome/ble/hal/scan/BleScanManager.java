/*
 * Keeps one shared instance whose start and stop requests, with their callbacks, go straight to
 * the shared BleScanner, which picks the platform-specific scanner.
 */
package com.galdarix.uhome.ble.hal.scan;

import android.annotation.TargetApi;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

@TargetApi(18)
public class BleScanManager {

    private BleScanner scanner = BleScanner.getInstance();

    public static BleScanManager getInstance() {
        return SingletonHolder.instance;
    }

    public void startScan(ICallback<Bundle> callback) {
        scanner.startScan(callback);
    }

    public void stopScan(ICallback<Bundle> callback) {
        scanner.stopScan(callback);
    }

    /**
     * The JVM creates the instance once, on the first getInstance call, under class-initialization
     * locking.
     */
    private static class SingletonHolder {
        private static BleScanManager instance = new BleScanManager();
    }
}
