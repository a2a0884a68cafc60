/*
 * Declares callbacks for changed values with two strings, integer status codes, and start, stop
 * and failure events.
 */
package com.galdarix.uhome.ble.hal.scan;

public interface BleResponseListener {


    void onValueChanged(String def, String uuid, byte[] value);

    void onStatus(int status);

    void onStarted();

    void onStopped();

    void onFailed();
}
