/*
 * Writes one characteristic value: run converts the UUIDs and calls write, and
 * onCharacteristicWrite ends the request with success or ERR_INTERNAL. The GATT call sits in the
 * overridable write method, so a subclass can change the write type and still keep the ready check
 * and the callback handling.
 */
package com.galdarix.uhome.ble.hal.gatt.dispatch.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

import java.util.UUID;

/**
 * Writes one characteristic and waits for the device's write response.
 */
public class WriteCharacteristicRequest extends BleRequest {

    private String serUuid;
    private String chUuid;
    private byte[] value;

    public WriteCharacteristicRequest(String serUuid, String chUuid, byte[] value,
                                      ICallback<Bundle> callback) {
        super(callback);
        this.serUuid = serUuid;
        this.chUuid = chUuid;
        this.value = value;
    }

    @Override
    void run() {
        if (checkReady() && !write(toUuid(serUuid), toUuid(chUuid), value)) {
            notifyError(ErrorConst.ERR_INTERNAL);
        }
    }

    /**
     * Package-private hook that WriteNoResponseRequest overrides; a false return makes run report
     * ERR_INTERNAL.
     */
    boolean write(UUID serUuid, UUID chUuid, byte[] value) {
        return gatt.writeCharacteristic(serUuid, chUuid, value);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic ch, int result, byte[] sent) {
        if (result == BluetoothGatt.GATT_SUCCESS) {
            notifySuccess(null);
        } else {
            notifyError(ErrorConst.ERR_INTERNAL);
        }
    }
}
