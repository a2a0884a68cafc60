/*
 * Receives a response carrying a status code, device address, name, signal strength and record
 * bytes.
 */
package com.galdarix.uhome.ble.hal;

public interface ResponseListener {

    void onResp(int code, String deviceAddress, String deviceName,
                  int rssi, byte[] scanRecord);
}
