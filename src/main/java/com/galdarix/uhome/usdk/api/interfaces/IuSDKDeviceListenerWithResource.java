/*
 * Adds one raw-data method to IuSDKDeviceListener, where resourceName tells which subscribed
 * resource the bytes belong to.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;

/**
 * Device listener that also receives the data of the device's subscribed resources.
 */
public interface IuSDKDeviceListenerWithResource extends IuSDKDeviceListener {
    void onReceive(uSDKDevice device, String resourceName, byte[] data);
}
