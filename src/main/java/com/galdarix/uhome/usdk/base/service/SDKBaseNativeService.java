/*
 * Process-wide sender that turns requests into JSON and passes them to the native layer. The
 * single SDKBaseNative it owns routes every native reply to MessageCommunication, so outgoing
 * calls return only a native status code while results arrive later on that path.
 */
package com.galdarix.uhome.usdk.base.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;

public class SDKBaseNativeService implements NativeSender {

    public static SDKBaseNativeService getInstance() {
        return NativeServiceHolder.instance;
    }

    private SDKBaseNative sdkNative;

    private SDKBaseNativeService() {
        sdkNative = new SDKBaseNative();
        // Set in the constructor so replies already have a receiver when the first request goes
        // out; without it they would be dropped.
        sdkNative.setUserPackageReceive(MessageCommunication.getInstance());
    }

    public int init() {
        return sdkNative.init();
    }

    public int unInit() {
        return sdkNative.unInit();
    }

    public long getProfileHandle() {
        return sdkNative.getProfileHandle();
    }

    @Override
    public int send(BasicReq req) {
        String jsonStr = req.buildJson();

        uSDKLogger.d("SDKBaseNativeService send json<%d> : %s", req.getSn(), jsonStr);

        return sdkNative.sendRequest(jsonStr);
    }

    private static class NativeServiceHolder {
        private static SDKBaseNativeService instance = new SDKBaseNativeService();
    }
}
