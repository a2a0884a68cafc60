/*
 * Gives BleScanner its platform start and stop on API 21 and above through BluetoothLeScanner.
 * Scans run in low-latency mode with a single empty filter. Every result, whether single or
 * batched, goes through handleResult to onDeviceFound. Asynchronous failures either restart the
 * scan or become a START_FAIL event. Start and stop return false when the adapter or scanner is
 * missing or the call throws.
 */
package com.galdarix.uhome.ble.hal.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtil;

import java.util.Collections;
import java.util.List;

@TargetApi(21)
public class LollipopScanner extends BleScanner {

    /**
     * One callback object serves every start and stop, because stopScan identifies the scan to end
     * by this instance.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results are handed over one by one in list order, just like single results.
            for (ScanResult item : results) {
                handleResult(item);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A scan is already running: restart it
            if (SCAN_FAILED_ALREADY_STARTED == errorCode) {
                // These calls run directly on the callback's thread rather than through
                // BleScanner's handler, and their results are ignored, so the scanning flag is not
                // updated by this restart.
                stopScanInternal();
                startScanInternal();
            } else {
                // Any other error code becomes a START_FAIL event; the code itself is only logged
                // by postStartFailed.
                postStartFailed(errorCode);
            }
        }

        void handleResult(ScanResult result) {
            // Results without a scan record are dropped. The name comes from the advertised
            // record, not from the device object.
            if (result != null && result.getScanRecord() != null) {
                onDeviceFound(result.getDevice().getAddress(), result.getScanRecord().getDeviceName(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    };

    private ScanSettings scanSettings;
    private List<ScanFilter> scanFilters;


    LollipopScanner() {
        // Low-latency mode is used on every level. Every matching advertisement is reported only
        // where the callback-type setting exists (API 23+), and the single empty filter matches
        // any device.
        ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        if (Build.VERSION.SDK_INT >= 23) {
            scanSettingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        scanSettings = scanSettingsBuilder.build();
        ScanFilter scanFilter = new ScanFilter.Builder().build();
        scanFilters = Collections.singletonList(scanFilter);
    }

    @Override
    protected boolean startScanInternal() {
        uSDKLogger.d("BLE", "HAL", "BleScannerImplLP startScanInternal");
        boolean result;
        BluetoothAdapter adapter = BluetoothUtil.getBluetoothAdapter();
        if (adapter == null) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal,adapter is null");
            result = false;
        } else {
            try {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                // getBluetoothLeScanner can return null, and that case counts as a failed start
                // rather than an exception.
                if (scanner == null) {
                    uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal,scanner is null");
                    return false;
                }
                // startScan returns nothing, so true here means only that the call did not throw;
                // later failures arrive through onScanFailed.
                scanner.startScan(scanFilters, scanSettings, scanCallback);
            } catch (Exception e) {
                uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal failed , %s", e.getMessage());
                return false;
            }
            uSDKLogger.d("BLE", "HAL", "BleScannerImplLP startScanInternal success !");
            result = true;
        }
        return result;
    }

    @Override
    protected boolean stopScanInternal() {
        uSDKLogger.d("BLE", "HAL", "BleScannerImplLP stopScanInternal");
        BluetoothAdapter adapter = BluetoothUtil.getBluetoothAdapter();
        if (adapter == null) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal,adapter is null");
            return false;
        }
        try {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner == null) {
                uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal,scanner is null");
                return false;
            }
            // The same callback passed to startScan must be given here for the platform to find
            // and stop that scan.
            scanner.stopScan(scanCallback);
        } catch (Exception e) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal failed , %s", e.getMessage());
            return false;
        }
        uSDKLogger.d("BLE", "HAL", "BleScannerImplLP stopScanInternal success !");
        return true;
    }

}
