/*
 * Declares the native calls for the resource channel; connect opens a channel, and the other three
 * calls act on the handle it returned.
 */
package com.galdarix.uhome.control.cloud.service;

import com.galdarix.uhome.usdk.base.service.BaseNative;

/**
 * JNI bridge of the peer-to-peer resource channel used by P2PControl: connect returns the native
 * channel handle (non-positive on error), which the other calls take back.
 */
public class ResourceNative extends BaseNative {

    public native long connect(String clientId, String addr, int port, String channelId, String revPwd);
    public native void disconnect(long handle);
    public native int subscribeResource(long handle, String resName);
    public native void unsubscribeResource(long handle, String resName);

    /**
     * Both log tags, CTL and P2P, are handed to BaseNative as fixed strings.
     */
    @Override
    protected String getLogMainModule() {
        return "CTL";
    }

    @Override
    protected String getLogSubModule() {
        return "P2P";
    }
}
