/*
 * Subtype of SmartDevicePair that adds nothing beyond its name-and-value constructor.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.api.SmartDevicePair;

@SuppressWarnings("unused")
public class USmartPair extends SmartDevicePair {

    public USmartPair(String name, String value) {
        super(name, value);
    }

}
