/*
 * Reads a characteristic in two steps: run issues the read, and onCharacteristicRead delivers the
 * value packed by valueBundle, or ERR_INTERNAL on any non-success status.
 */
package com.galdarix.uhome.ble.hal.gatt.dispatch.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Reads one characteristic; succeeds with the value under "extra.byte.value".
 */
public class ReadCharacteristicRequest extends BleRequest {

    private String serUuid;
    private String chUuid;

    public ReadCharacteristicRequest(String serUuid, String chUuid, ICallback<Bundle> callback) {
        super(callback);
        this.serUuid = serUuid;
        this.chUuid = chUuid;
    }

    @Override
    void run() {
        // The && skips the read when checkReady fails; a read the GATT refuses is reported here as
        // ERR_INTERNAL.
        if (checkReady() && !gatt.readCharacteristic(toUuid(serUuid), toUuid(chUuid))) {
            notifyError(ErrorConst.ERR_INTERNAL);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic ch, int result, byte[] data) {
        if (result == BluetoothGatt.GATT_SUCCESS) {
            notifySuccess(valueBundle(data));
        } else {
            notifyError(ErrorConst.ERR_INTERNAL);
        }
    }
}
