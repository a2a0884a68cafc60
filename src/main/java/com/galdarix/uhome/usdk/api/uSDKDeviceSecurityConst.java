/*
 * A three-way flag, with UNKNOWN for when neither SAFE nor UNSAFE applies.
 */
package com.galdarix.uhome.usdk.api;

/**
 * Whether a device talks over the secure protocol.
 */
public enum uSDKDeviceSecurityConst {
    SAFE,
    UNSAFE,
    UNKNOWN
}
