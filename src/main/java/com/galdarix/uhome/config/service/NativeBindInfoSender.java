package com.galdarix.uhome.config.service;

import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;

/**
 * Singleton that opens a native channel only to fetch device bind information; it does not send
 * requests.
 */
public class NativeBindInfoSender implements NativeSender {

    private ConfigNative nativeConfig;

    private static class InstanceHolder {
        private static NativeBindInfoSender instance = new NativeBindInfoSender();
    }

    public static NativeBindInfoSender getInstance() {
        return NativeBindInfoSender.InstanceHolder.instance;
    }

    private NativeBindInfoSender() {
        // Creating the native object and wiring its receiver happen once, when the holder class
        // first loads.
        nativeConfig = new ConfigNative();
        nativeConfig.setUserPackageReceive(MessageCommunication.getInstance());
    }

    public String getBindInfo(String deviceId, String originalInfo) {
        // Null arguments become empty strings so the native call never receives null.
        String tmpDeviceId = deviceId == null ? "" : deviceId;
        String tmpOriginalInfo = originalInfo == null ? "" : originalInfo;
        return nativeConfig.getDeviceBindInfo(tmpDeviceId, tmpOriginalInfo);
    }

    @Override
    public int send(BasicReq req) {
        // Requests through this sender always report 0 without sending anything.
        return 0;
    }

}
