// Stand-in for the native side of SmartDeviceNative (the "all-in-one" core's smart-device gateway,
// where the phone acts as a device): a Robolectric shadow that hands each call to SmartDeviceCore.
package com.galdarix.uhome.nativestub;

import com.galdarix.uhome.smart.service.SmartDeviceNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SmartDeviceNative.class)
public class ShadowSmartDeviceNative {

    @RealObject
    private SmartDeviceNative real;

    @Implementation
    protected int init(String domain, int port, String path, String hostMac) {
        return SmartDeviceCore.get().init(real, domain, port, hostMac);
    }

    @Implementation
    protected int release() {
        return SmartDeviceCore.get().release();
    }

    @Implementation
    protected int restartDevGW() {
        return SmartDeviceCore.get().restart();
    }

    @Implementation
    protected int bindDeviceBySmartLink(String mac, String ssid, String bssid, String password, String token,
                                        int timeout) {
        return SmartDeviceCore.get().smartLink(ssid, password);
    }

    @Implementation
    protected String addDevice(String deviceId, String productId, String swVer, String hwVer, String subType,
                               String subVer, String endPoint) {
        return SmartDeviceCore.get().addDevice(deviceId, productId, false);
    }

    @Implementation
    protected String addSlaveDevice(String deviceId, String productId, String swVer, String hwVer,
                                    String subType, String subVer, String endPoint) {
        return SmartDeviceCore.get().addDevice(deviceId, productId, false);
    }

    @Implementation
    protected String addDeviceByRandomPrefix(String deviceId, String productId, String swVer, String hwVer,
                                             String endPoint, boolean bRandom) {
        return SmartDeviceCore.get().addDevice(deviceId, productId, bRandom);
    }

    @Implementation
    protected int delDevice(String devId) {
        return SmartDeviceCore.get().delDevice(devId);
    }

    @Implementation
    protected int reportStatus(String devId, String keyValueJson) {
        return SmartDeviceCore.get().reportStatus(devId, keyValueJson);
    }

    @Implementation
    protected int reportAlarm(String devId, String keyValueJson) {
        return SmartDeviceCore.get().reportAlarm(devId, keyValueJson);
    }

    /** SmartDeviceGateway passes the length of the data as subDevice. */
    @Implementation
    protected int reportBigData(String devId, String type, String userData, int subDevice) {
        return SmartDeviceCore.get().reportData(devId, type, userData);
    }

    /** SmartDeviceGateway passes the request's sn as token. */
    @Implementation
    protected int bindWindow(String devId, String token) {
        return SmartDeviceCore.get().bindWindow(devId, token);
    }

    @Implementation
    protected int readRsp(String devId, int sn, String value, int errorCode) {
        return SmartDeviceCore.get().answer("read", devId, sn, value, errorCode);
    }

    @Implementation
    protected int writeRsp(String devId, int sn, int errorCode) {
        return SmartDeviceCore.get().answer("write", devId, sn, null, errorCode);
    }

    @Implementation
    protected int opRsp(String devId, int sn, String value, int errorCode) {
        return SmartDeviceCore.get().answer("op", devId, sn, value, errorCode);
    }
}
