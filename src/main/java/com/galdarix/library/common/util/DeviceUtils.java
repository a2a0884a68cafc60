/*
 * Holds static Android version checks; this one compares the running SDK level with
 * Build.VERSION_CODES.M.
 */
package com.galdarix.library.common.util;

import android.os.Build;

public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * BluetoothDevice.connectGatt takes a transport from Android 6.0 on.
     */
    public static boolean supportsGattTransport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
