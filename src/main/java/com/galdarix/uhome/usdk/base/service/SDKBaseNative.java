/*
 * JNI declarations for init, teardown, JSON request sending and profile handle lookup, bound to
 * the library that BaseNative loads.
 */
package com.galdarix.uhome.usdk.base.service;

public final class SDKBaseNative extends BaseNative {
    protected SDKBaseNative() {
    }

    public native int init();

    public native int unInit();

    public native int sendRequest(String json);

    public native long getProfileHandle();

    public static native void bleSearchLogOutSpin();

}
