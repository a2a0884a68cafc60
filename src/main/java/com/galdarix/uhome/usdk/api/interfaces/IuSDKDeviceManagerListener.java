/*
 * A listener for events about the whole device list rather than one device. Bind and unbind give
 * only the device id, with no token, and cloud connection changes arrive as a
 * uSDKCloudConnectionState.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

/**
 * Events of the device list: devices added or removed, bound or unbound, and the cloud
 * connection state.
 */
public interface IuSDKDeviceManagerListener {
    void onDevicesAdd(List<uSDKDevice> devices);

    void onDevicesRemove(List<uSDKDevice> devices);

    void onDeviceBind(String deviceId);

    void onDeviceUnBind(String deviceId);

    void onCloudConnectionStateChange(uSDKCloudConnectionState state);
}
