/*
 * BleController calls it from its broadcast receiver on the main thread, once for each
 * connect-state broadcast about the registered address.
 */
package com.galdarix.uhome.ble.hal;

/**
 * Receives the connect state of one device; the state is a BluetoothProfile state constant.
 */
public interface ConnectStateListener {

    void onConnectState(String address, int state);
}
