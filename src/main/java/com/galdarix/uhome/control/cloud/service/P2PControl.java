/*
 * A singleton wrapper around ResourceNative for peer-to-peer resource access. connect returns a
 * native handle, which subscribeResource, unsubscribeResource and disconnect then take, so connect
 * has to come first for a handle to exist. Every call except disconnect is logged before and after
 * the native call. The constructor sets MessageCommunication as the receiver for native packages.
 */
package com.galdarix.uhome.control.cloud.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;

public class P2PControl implements NativeSender {

    private ResourceNative nativeResource = new ResourceNative();

    private static class InstanceHolder {
        private static P2PControl INSTANCE = new P2PControl();
    }

    public static P2PControl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private P2PControl() {
        nativeResource.setUserPackageReceive(MessageCommunication.getInstance());
    }

    @Override
    public int send(BasicReq request) {
        return 0;
    }

    protected long connect(String clientId, String addr, int port, String channelId, String revPwd) {
        // Every argument except revPwd is written to the debug log.
        uSDKLogger.d("CTL", "P2P", "connect(%s,%s,%d,%s,***).", clientId, addr, port, channelId);
        long handle = nativeResource.connect(clientId, addr, port, channelId, revPwd);
        // The handle is returned as the native layer gives it; this method does not check it.
        uSDKLogger.d("CTL", "P2P", "connect(%s,%s,%d,%s,***) ret %d.", clientId, addr, port, channelId, handle);
        return handle;
    }

    protected void disconnect(long handle) {
        nativeResource.disconnect(handle);
    }

    /**
     * The native result is logged and returned unchanged.
     */
    protected int subscribeResource(long handle, String resName) {
        uSDKLogger.d("CTL", "P2P", "subscribeResource(%d,%s).", handle, resName);
        int ret = nativeResource.subscribeResource(handle, resName);
        uSDKLogger.d("CTL", "P2P", "subscribeResource(%d,%s) ret %d.", handle, resName, ret);
        return ret;
    }

    /**
     * The native call returns nothing, so the second log line only marks that it came back.
     */
    protected void unsubscribeResource(long handle, String resName) {
        uSDKLogger.d("CTL", "P2P", "unsubscribeResource(%d,%s).", handle, resName);
        nativeResource.unsubscribeResource(handle, resName);
        uSDKLogger.d("CTL", "P2P", "unsubscribeResource(%d,%s) ret void.", handle, resName);
    }
}
