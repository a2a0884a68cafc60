package com.galdarix.uhome.config.service;

import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;

/**
 * Gives access to the native bind-info query. getBindInfo maps a null token or bindKey to an empty
 * string and returns the native string unchanged. Unlike BleConfigSender, its constructor never
 * calls bleConfigInit.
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
        nativeConfig = new ConfigNative();
        nativeConfig.setUserPackageReceive(MessageCommunication.getInstance());
    }

    public String getBindInfo(String token, String bindKey) {
        String tmpToken = token == null ? "" : token;
        String tmpBindKey = bindKey == null ? "" : bindKey;
        return nativeConfig.getDeviceBindInfo(tmpToken, tmpBindKey);
    }

    @Override
    public int send(BasicReq req) {
        // Ignores the request and reports 0, so nothing is sent natively through this path.
        return 0;
    }

}
