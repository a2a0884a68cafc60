/*
 * Singleton NativeSender that hands requests to a gateway service found by reflection and passes
 * incoming JSON to a NoumenonControlNative. send builds the request JSON, Base64-encodes it
 * without line breaks and calls handleCallback(String) on the object the gateway's getInstance()
 * returns. forwardCallback carries text the other way, into the native object, which the
 * constructor wires to MessageCommunication.
 */
package com.galdarix.uhome.control.noumenon.service;

import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;

import java.lang.reflect.Method;

public class NoumenonNativeSender implements NativeSender {

    /**
     * Created with the sender, before the constructor connects it to MessageCommunication.
     */
    private NoumenonControlNative nativeControl = new NoumenonControlNative();

    private static class SenderHolder {
        private static NoumenonNativeSender INSTANCE = new NoumenonNativeSender();
    }

    public static NoumenonNativeSender getInstance() {
        return SenderHolder.INSTANCE;
    }

    private NoumenonNativeSender() {
        nativeControl.setUserPackageReceive(MessageCommunication.getInstance());
    }

    public void forwardCallback(String json) {
        nativeControl.callback(json);
    }

    @Override
    public int send(BasicReq req) {
        // Stays 0 on success and also when any step throws, because the catch only logs. It
        // becomes -1 only when the encoded text is empty.
        int ret = 0;
        String reqJson = req.buildJson();
        try {
            // The receiving service is resolved at runtime by reflection
            Class<?> clazz = Class.forName("com.galdarix.uhome.smart.service.SmartDeviceGateway");
            Method getInstance = clazz.getMethod("getInstance");
            Object obj = getInstance.invoke(null);
            Method method = clazz.getMethod("handleCallback",String.class);
            // getBytes uses the platform default charset before encoding.
            String json = new String(Base64.encode(reqJson.getBytes(),Base64.NO_WRAP));
            if (TextUtils.isEmpty(json)){
                ret = -1;
            }else {
                method.invoke(obj,new Object[]{json});
            }
        } catch (Exception e) {
            uSDKLogger.e("NativeService send error <%s>", e.getMessage());
        }
        return ret;
    }
}
