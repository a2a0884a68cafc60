/*
 * Gives BleScanner its platform start and stop on API levels below 21 through BluetoothAdapter's
 * older LE scan calls. Each found device goes to onDeviceFound as address, name, RSSI and raw scan
 * record. Both methods return false when no adapter is available or the call throws, and
 * BleScanner uses that result to update its scanning flag.
 */
package com.galdarix.uhome.ble.hal.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtil;

@TargetApi(18)
class LegacyScanner extends BleScanner {

    /**
     * One callback instance is kept so that stopLeScan receives the same object that startLeScan
     * registered.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = this::onLeScan;

    private void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        onDeviceFound(device.getAddress(), device.getName(), rssi, scanRecord);
    }

    @Override
    protected boolean startScanInternal() {
        uSDKLogger.d("BLE", "HAL", "BleScannerImplJB startScanInternal");
        boolean result;
        BluetoothAdapter adapter = BluetoothUtil.getBluetoothAdapter();
        if (adapter == null) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplJB startScanInternal,adapter is null");
            result = false;
        } else {
            try {
                // The platform's own boolean is returned, so a start the adapter rejects counts as
                // a failure without any exception.
                result = adapter.startLeScan(leScanCallback);
                uSDKLogger.d("BLE", "HAL", "BleScannerImplJB startScanInternal ret <%s>!", result);
            } catch (Exception e) {
                uSDKLogger.e("BLE", "HAL", "BleScannerImplJB startScanInternal failed , %s", e.getMessage());
                result = false;
            }
        }
        return result;
    }

    @Override
    protected boolean stopScanInternal() {
        uSDKLogger.d("BLE", "HAL", "BleScannerImplJB stopScanInternal");
        BluetoothAdapter adapter = BluetoothUtil.getBluetoothAdapter();
        if (adapter == null) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplJB stopScanInternal,adapter is null");
            return false;
        }
        try {
            // stopLeScan reports nothing, so success here means only that an adapter was present
            // and the call did not throw.
            adapter.stopLeScan(leScanCallback);
        } catch (Exception e) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplJB stopScanInternal failed , %s", e.getMessage());
            return false;
        }
        uSDKLogger.d("BLE", "HAL", "BleScannerImplJB stopScanInternal success!");
        return true;
    }
}
