/*
 * One method takes both the configured device and the error constant, so callers check the result
 * before they use the device.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Result of configuring a device: the device, or null with the error.
 */
public interface IuSDKConfigCallback {
    void onConfigCallback(uSDKDevice device, uSDKErrorConst result);
}
