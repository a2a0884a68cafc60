/*
 * Reads a descriptor named by its service, characteristic and descriptor UUIDs: run issues the
 * read, and onDescriptorRead turns the status and bytes into success through valueBundle, or into
 * ERR_INTERNAL.
 */
package com.galdarix.uhome.ble.hal.gatt.dispatch.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Reads one descriptor; succeeds with the value under "extra.byte.value".
 */
public class ReadDescriptorRequest extends BleRequest {

    private String serUuid;
    private String chUuid;
    private String descUuid;

    public ReadDescriptorRequest(String serUuid, String chUuid, String descUuid,
                                 ICallback<Bundle> callback) {
        super(callback);
        this.serUuid = serUuid;
        this.chUuid = chUuid;
        this.descUuid = descUuid;
    }

    @Override
    void run() {
        // checkReady is tested first, so when it fails no UUID is converted and no read is issued.
        if (checkReady() && !gatt.readDescriptor(toUuid(serUuid), toUuid(chUuid), toUuid(descUuid))) {
            notifyError(ErrorConst.ERR_INTERNAL);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int result, byte[] data) {
        if (result == BluetoothGatt.GATT_SUCCESS) {
            notifySuccess(valueBundle(data));
        } else {
            notifyError(ErrorConst.ERR_INTERNAL);
        }
    }
}
