/*
 * Writes one descriptor: run checks readiness and issues the write with the stored bytes, and
 * onDescriptorWrite completes the request. On success it echoes the stored value, not bytes read
 * back from the device.
 */
package com.galdarix.uhome.ble.hal.gatt.dispatch.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Writes one descriptor; succeeds with the written value under "extra.byte.value".
 */
public class WriteDescriptorRequest extends BleRequest {

    private String serUuid;
    private String chUuid;
    private String descUuid;
    /**
     * Kept after run so the success bundle can carry it; the write callback supplies no bytes of
     * its own.
     */
    private byte[] value;

    public WriteDescriptorRequest(String serUuid, String chUuid, String descUuid, byte[] value,
                                  ICallback<Bundle> callback) {
        super(callback);
        this.serUuid = serUuid;
        this.chUuid = chUuid;
        this.descUuid = descUuid;
        this.value = value;
    }

    @Override
    void run() {
        // A refused write ends the request here with ERR_INTERNAL.
        if (checkReady() && !gatt.writeDescriptor(toUuid(serUuid), toUuid(chUuid), toUuid(descUuid), value)) {
            notifyError(ErrorConst.ERR_INTERNAL);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int result) {
        if (result == BluetoothGatt.GATT_SUCCESS) {
            notifySuccess(valueBundle(value));
        } else {
            notifyError(ErrorConst.ERR_INTERNAL);
        }
    }
}
