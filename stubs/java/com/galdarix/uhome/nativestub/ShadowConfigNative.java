// Stand-in for the native side of ConfigNative (the "all-in-one" core's SmartLink, SoftAP and BLE
// provisioning, and its QR-code bind keys): a Robolectric shadow that hands each call to NativeCore,
// BleCore or QrCodes.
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

    @Implementation
    protected int startBleConfig(int sn, String bleDevId, String ssid, String bssid, String password, String token,
                                 String traceId) {
        return BleCore.get().startBleConfig(real, sn, bleDevId, ssid, password, token);
    }

    @Implementation
    protected int startBleSimpleConfig(int sn, String module, String bleDevId, String devId, int timeout,
                                       String traceId) {
        return BleCore.get().startBleSimpleConfig(real, sn, bleDevId);
    }

    @Implementation
    protected void stopBleAllConfig() {
        BleCore.get().stopBleAllConfig();
    }

    /** Arguments as NativeBindInfoSender passes them: the user token, the key from the QR code. */
    @Implementation
    protected String getDeviceBindInfo(String token, String bindKey) {
        return QrCodes.bindInfo(token, bindKey);
    }
}
