/*
 * A single method carries the error constant together with the uSDKDeviceConfigInfo read from a
 * device in SoftAP mode.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Result of reading the configuration info of a device in SoftAP mode.
 */
public interface IuSDKSoftApDeviceConfigInfoCallback {
    void onSoftApDeviceConfigInfoCallback(uSDKErrorConst result, uSDKDeviceConfigInfo configInfo);
}
