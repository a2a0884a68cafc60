/*
 * Ends a connection by closing the GATT and then waiting for the state callback; only a
 * DISCONNECTED state completes the request, and other state changes are ignored instead of being
 * passed to the base handling.
 */
package com.galdarix.uhome.ble.hal.gatt.dispatch.request;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Closes the GATT of the device; close reports DISCONNECTED to this request, which then succeeds.
 */
public class DisconnectRequest extends BleRequest {

    public DisconnectRequest(ICallback<Bundle> callback) {
        super(callback);
    }

    @Override
    void run() {
        gatt.close();
    }

    @Override
    public void onConnectionStateChange(int status, int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            notifySuccess(null);
        }
    }
}
