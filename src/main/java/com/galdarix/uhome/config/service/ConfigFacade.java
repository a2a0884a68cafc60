/*
 * Singleton that forwards bind-info lookups to the NativeBindInfoSender singleton, which turns a
 * null token or key into an empty string before the native call.
 */
package com.galdarix.uhome.config.service;

public class ConfigFacade {

    private NativeBindInfoSender service;

    private static class InstanceHolder {
        private static ConfigFacade instance = new ConfigFacade();
    }

    public static ConfigFacade getInstance() {
        return ConfigFacade.InstanceHolder.instance;
    }

    private ConfigFacade() {
        service = NativeBindInfoSender.getInstance();
    }

    public String getBindInfo(String token, String bindKey) {
        return service.getBindInfo(token, bindKey);
    }
}
