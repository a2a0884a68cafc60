/*
 * Mirrors the control layer's SignalQuality as four levels, from WEAK to STRONG, and each constant
 * holds its matching SignalQuality. Lookups fall back to WEAK for any name that is not one of
 * these constants.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.SignalQuality;

public enum uSDKDeviceNetQuality {

    /**极差*/
    WEAK(SignalQuality.WEAK),

    /**一般*/
    MIDDLE(SignalQuality.MIDDLE),

    /**良好*/
    GOOD(SignalQuality.GOOD),

    /**强*/
    STRONG(SignalQuality.STRONG);

    SignalQuality deviceNetQuality;
    uSDKDeviceNetQuality(SignalQuality quality){
        this.deviceNetQuality = quality;
    }

    public static uSDKDeviceNetQuality getNetQuality(SignalQuality quality){
        // The match is made by name, so a SignalQuality whose name has no counterpart here maps to
        // WEAK.
        uSDKDeviceNetQuality netQuality = getInstance(quality.name());
        netQuality.deviceNetQuality = quality;
        return netQuality;
    }

    /**
     * getInstance
     * @param content
     * @return uSDKDeviceNetQuality
     */
    public static uSDKDeviceNetQuality getInstance(String content){
        uSDKDeviceNetQuality netQuality ;
        try{
            // valueOf throws for null or an unknown name, and both cases land in the catch and
            // give WEAK.
            netQuality = valueOf(content);
        }catch (Exception e){
            netQuality = WEAK;
        }
        return netQuality;
    }

}
