// Stand-in for the native side of SDKBaseNative (the "all-in-one" core): a Robolectric shadow that
// hands each call to NativeCore.
package com.galdarix.uhome.nativestub;

import com.galdarix.uhome.usdk.base.service.SDKBaseNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SDKBaseNative.class)
public class ShadowSDKBaseNative {

    @RealObject
    private SDKBaseNative real;

    @Implementation
    protected int init() {
        NativeCore.get().attach(real);
        return 0;
    }

    @Implementation
    protected int sendRequest(String json) {
        return NativeCore.get().request(real, json);
    }

    @Implementation
    protected long getProfileHandle() {
        return NativeCore.get().newHandle();
    }
}
