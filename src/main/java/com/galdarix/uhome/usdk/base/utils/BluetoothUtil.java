/*
 * Answers Bluetooth questions for the SDK using the Context held by ServiceConfig: it obtains the
 * adapter, checks for BLE support and checks whether Bluetooth is on. isBluetoothEnabled chains
 * the other two checks. The context-based methods fall back to null or false when no context has
 * been set.
 */
package com.galdarix.uhome.usdk.base.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothUtil {

    public static BluetoothAdapter getBluetoothAdapter() {
        BluetoothAdapter btAdapter = null;
        Context context = ServiceConfig.getInstance().getContext();
        if (context == null) {
            uSDKLogger.e("getBluetoothAdapter ret null, context is null");
        } else if (Build.VERSION.SDK_INT <= 17) {
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (btManager != null) {
                btAdapter = btManager.getAdapter();
            }
        }
        return btAdapter;
    }

    public static boolean hasBleFeature() {
        boolean bleFeature = false;
        Context context = ServiceConfig.getInstance().getContext();
        if (context != null) {
            // Without a context this stays false, which also makes isBluetoothEnabled report
            // false.
            bleFeature = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        return bleFeature;
    }

    public static boolean isBluetoothEnabled() {
        boolean blEnabled = false;
        // The adapter is consulted only when BLE is reported, so a device with classic Bluetooth
        // but no LE support yields false.
        if (hasBleFeature()) {
            BluetoothAdapter btAdapter = getBluetoothAdapter();
            if (btAdapter != null) {
                blEnabled = btAdapter.isEnabled();
            }
        }
        return blEnabled;
    }

    public static boolean isAboveLollipop() {
        // True only for SDK level 22 or higher; level 21 returns false.
        return Build.VERSION.SDK_INT > 21;
    }
}
