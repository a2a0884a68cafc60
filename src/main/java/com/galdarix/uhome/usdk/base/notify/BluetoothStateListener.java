package com.galdarix.uhome.usdk.base.notify;

/**
 * Bluetooth state listener
 */
public interface BluetoothStateListener {

    /**
     * Values a listener receives in notifyBtStateChanged.
     */
    int STATE_OFF = 0;
    int STATE_ON = 1;
    int STATE_TURNING_ON = 2;
    int STATE_TURNING_OFF = 3;
    int STATE_ERROR = 4;

    /**
     * Notify Bluetooth State Changed
     * @param state current bluetooth state
     */
    void notifyBtStateChanged(int state);

}
