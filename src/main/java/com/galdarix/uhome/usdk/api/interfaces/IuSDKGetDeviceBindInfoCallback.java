/*
 * The bind info arrives as a plain string next to the error constant.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Result of fetching a device's bind info.
 */
public interface IuSDKGetDeviceBindInfoCallback {
    void onDeviceBindInfoGet(uSDKErrorConst result, String bindInfo);
}
