/*
 * Gives the error constant, a quality level enum and a raw int strength; nothing here defines the
 * strength's range or unit.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDeviceNetQuality;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Result of querying a device's network quality: the quality level and the signal strength.
 */
public interface IuSDKGetDeviceNetQualityCallback {
    void onDeviceNetQualityGet(uSDKErrorConst result, uSDKDeviceNetQuality netQuality, int strength);
}
