/*
 * Notify that a device has been unbound: BasicDeviceNotify supplies devId, the parser fills token,
 * and getNotifyHandler gives a DeviceUnbindHandler to process it.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.base.json.notify.BasicDeviceNotify;
import com.galdarix.uhome.control.cloud.notify.DeviceUnbindHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * Unbind notify; devId comes from BasicDeviceNotify, and this class adds token.
 */
public class DeviceUnbindNotify extends BasicDeviceNotify {

    @JsonKey(name = "token")
    private String token;

    /**
     * Protected: outside this package, only subclasses can call it.
     */
    protected DeviceUnbindNotify() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        // Each call makes a new handler; the notify keeps none.
        return new DeviceUnbindHandler();
    }

    /**
     * token is left out of this string, so printing the notify does not show it.
     */
    @Override
    public String toString() {
        return "DeviceUnbindNotify{" +
                "devId=" + getDevId() +
                '}';
    }
}
