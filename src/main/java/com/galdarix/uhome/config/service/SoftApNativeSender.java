/*
 * Wraps ConfigNative for soft AP as a single shared instance. It starts and stops the native
 * soft-AP and sends a request's built JSON. ConfigException is turned into its int error number so
 * that callers receive only codes.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.uhome.config.exception.ConfigException;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;

public class SoftApNativeSender implements NativeSender
{
    private static class SenderHolder
    {
        private static SoftApNativeSender INSTANCE = new SoftApNativeSender();
    }

    public static SoftApNativeSender getInstance()
    {
        return SenderHolder.INSTANCE;
    }

    /**
     * Field initialisers run before the constructor body whatever their textual order, so
     * configNative is already non-null here when MessageCommunication is registered as its package
     * receiver.
     */
    private SoftApNativeSender() {
        configNative.setUserPackageReceive(MessageCommunication.getInstance());
    }

    private ConfigNative configNative = new ConfigNative();

    public int startSoftAp()
    {
        int error = ErrorConst.RET_USDK_OK.getErrorId();
        try
        {
            configNative.softAPInit();
        }
        catch (ConfigException e)
        {
            e.logError();
            error = e.getErrorNum();
        }
        return error;
    }

    public int stopSoftAp()
    {
        return configNative.softAPUninit();
    }

    @Override
    public int send(BasicReq request)
    {
        try
        {
            return configNative.softAPConfig(request.buildJson());
        }
        catch (ConfigException e)
        {
            e.logError();
            return e.getErrorNum();
        }
    }
}
