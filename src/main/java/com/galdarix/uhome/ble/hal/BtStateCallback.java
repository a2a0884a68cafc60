/*
 * Callback for adapter state changes, receiving both the previous and current state values.
 */
package com.galdarix.uhome.ble.hal;

public interface BtStateCallback {

    void onStateChanged(int previousState, int currentState);
}
