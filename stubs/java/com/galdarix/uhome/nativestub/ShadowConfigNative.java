// Stand-in for the native side of ConfigNative (the "all-in-one" core's SmartLink and SoftAP
// provisioning): a Robolectric shadow that hands each call to NativeCore.
package com.galdarix.uhome.nativestub;

import com.galdarix.uhome.config.service.ConfigNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(ConfigNative.class)
public class ShadowConfigNative {

    @RealObject
    private ConfigNative real;

    /** Arguments as SmartConfigSender passes them: devId, local IP, uplusIds, security, seed, timeout. */
    @Implementation
    protected int startSmartConfig(String ssid, String bssid, String password, String devId, String localIp,
                                   Object[] uplusIds, int security, int seed, int timeout) {
        return NativeCore.get().startSmartConfig(ssid, password, devId, uplusIds, seed);
    }

    @Implementation
    protected int stopSmartConfig() {
        return NativeCore.get().stopSmartConfig();
    }

    @Implementation
    protected long sAInit() {
        return NativeCore.get().newHandle();
    }

    @Implementation
    protected int sAConfig(long handle, String config) {
        return NativeCore.get().request(real, config);
    }
}
