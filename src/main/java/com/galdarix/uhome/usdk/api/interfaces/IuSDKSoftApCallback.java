/*
 * A two-stage callback: sendConfigInfoSuccess takes no arguments and marks the first stage, and
 * onSoftApConfigCallback carries the final device and error.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * SoftAP configuration: told once the Wi-Fi settings reached the device, then of the result.
 */
public interface IuSDKSoftApCallback {
    void sendConfigInfoSuccess();

    void onSoftApConfigCallback(uSDKDevice device, uSDKErrorConst result);
}
