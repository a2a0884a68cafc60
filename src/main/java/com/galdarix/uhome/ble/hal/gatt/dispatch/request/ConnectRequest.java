/*
 * Drives one connection attempt as a chain of callbacks: run starts the connect, the CONNECTED
 * state asks for a larger MTU, the MTU reply or a refused MTU request starts service discovery,
 * and the discovery result ends the request. When the GATT is already READY, run answers at once
 * with the current profile and makes no connect call.
 */
package com.galdarix.uhome.ble.hal.gatt.dispatch.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Opens the GATT, asks for a larger MTU and discovers the services; succeeds with the services
 * profile (JSON) under "extra.profile" once the connection is READY. A failed step closes the
 * connection again.
 */
public class ConnectRequest extends BleRequest {

    /**
     * Size passed to requestMtu; the granted value in the reply is never checked, so any MTU leads
     * on to discovery.
     */
    private static final int MTU = 512;

    public ConnectRequest(ICallback<Bundle> callback) {
        super(callback);
    }

    @Override
    void run() {
        if (gatt.getState() == STATE_READY) {
            notifyProfile();
        } else if (!gatt.connect()) {
            notifyError(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED);
        }
    }

    @Override
    public void onConnectionStateChange(int status, int newState) {
        if (newState != BluetoothProfile.STATE_CONNECTED) {
            super.onConnectionStateChange(status, newState);
            return;
        }
        // The services are discovered even when the MTU cannot be asked for.
        if (!gatt.requestMtu(MTU)) {
            gatt.markRequestFailed();
            discoverServices();
        }
    }

    @Override
    public void onMtuChanged(int mtu, int status) {
        // The status is ignored, so a failed MTU exchange still goes on to discovery.
        discoverServices();
    }

    @Override
    public void onServicesDiscovered(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            notifyProfile();
        } else {
            fail();
        }
    }

    private void discoverServices() {
        if (!gatt.discoverServices()) {
            fail();
        }
    }

    private void notifyProfile() {
        Bundle bundle = new Bundle();
        bundle.putString("extra.profile", gatt.getServicesInfo());
        notifySuccess(bundle);
    }

    private void fail() {
        notifyError(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED);
        gatt.close();
    }
}
