/*
 * Module-level events: state changes, auth tokens, and devices added or removed. Listeners are
 * registered through SmartDeviceManager.addDeviceManagerListener.
 */
package com.galdarix.uhome.smart.api.interfaces;

public interface DeviceManagerListener {

    void onStateChanged(int newState);

    void onAuthToken(int type, String token);

    void onDeviceAdded(String devID);

    void onDeviceRemoved(String devID);
}
