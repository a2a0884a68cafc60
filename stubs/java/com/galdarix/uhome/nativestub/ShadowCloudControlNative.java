// Stand-in for the native side of CloudControlNative (the "all-in-one" core's cloud session and
// remote device channel): a Robolectric shadow that hands each call to NativeCore.
package com.galdarix.uhome.nativestub;

import com.galdarix.uhome.control.cloud.service.CloudControlNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(CloudControlNative.class)
public class ShadowCloudControlNative {

    @RealObject
    private CloudControlNative real;

    /** Arguments as CloudControl passes them: profile, overseas flag, client id, token, host, port. */
    @Implementation
    protected int userCreate(long profileHandle, int overseas, String clientId, String token, String host,
                             int port) {
        NativeCore.get().attach(real);
        return NativeCore.get().userCreate(token);
    }

    @Implementation
    protected void userDelete() {
        NativeCore.get().userDelete();
    }

    @Implementation
    protected int userStart() {
        return NativeCore.get().userStart();
    }

    @Implementation
    protected int userStop() {
        return NativeCore.get().userStop();
    }

    @Implementation
    protected int devControl(String json) {
        return NativeCore.get().request(real, json);
    }

    @Implementation
    protected int devLogin(String devId, String uplusId) {
        return NativeCore.get().devLogin(devId);
    }

    @Implementation
    protected int devLogout(String devId) {
        return NativeCore.get().devLogout(devId);
    }

    @Implementation
    protected int caeCloudState() {
        return NativeCore.get().cloudState();
    }
}
