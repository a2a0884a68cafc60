// Stand-in for the native side of BleHalJNI (the "all-in-one" core's BLE hardware layer): a Robolectric
// shadow that hands the phone's scan results and GATT answers to BleCore. The core's own calls into the
// phone are BleHalJNI's Java methods, which BleCore calls.
package com.galdarix.uhome.nativestub;

import com.galdarix.uhome.ble.hal.jni.BleHalJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BleHalJNI.class)
public class ShadowBleHalJNI {

    @Implementation
    protected static void searchResp(int state, String devMac, String devName, int rssi, byte[] data, long respFunc,
                                     long ctx) {
        BleCore.get().searchResp(state, devMac, devName, rssi, data);
    }

    @Implementation
    protected static void connectResp(int code, String devMac, String err, long respFunc, long ctx) {
        BleCore.get().answer(ctx, code, null);
    }

    @Implementation
    protected static void disconnectResp(int code, String devMac, long respFunc, long ctx) {
        BleCore.get().answer(ctx, code, null);
    }

    @Implementation
    protected static void readResp(int code, String devMac, String service, String character, byte[] data,
                                   long respFunc, long ctx) {
        BleCore.get().answer(ctx, code, data);
    }

    @Implementation
    protected static void writeResp(int code, String devMac, String service, String character, long respFunc,
                                    long ctx) {
        BleCore.get().answer(ctx, code, null);
    }
}
