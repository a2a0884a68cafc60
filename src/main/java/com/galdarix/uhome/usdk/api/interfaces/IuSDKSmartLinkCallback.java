/*
 * A single method carries both the device and the error constant, so check the result before
 * touching the device.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Result of SmartLink configuration: the configured device, or null with the error.
 */
public interface IuSDKSmartLinkCallback {
    void onSmartLinkCallback(uSDKDevice device, uSDKErrorConst result);
}
