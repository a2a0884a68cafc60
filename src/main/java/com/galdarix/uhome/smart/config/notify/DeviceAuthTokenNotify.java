/*
 * Holds an st integer, a token string and a from integer, each tagged by a JsonKey annotation with
 * the key of the same name. getNotifyHandler pairs the class with a DeviceAuthTokenHandler and
 * builds a new one on each call.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.DeviceAuthTokenHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceAuthTokenNotify extends BasicNotify {
   
	@JsonKey(name = "st")
    private int st;

    @JsonKey(name = "token")
    private String token;

    @JsonKey(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceAuthTokenHandler();
    }

    public DeviceAuthTokenNotify() {
    }

    public int getSt() {
        return this.st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    /**
     * Returns null until setToken is called, because the field has no initial value; in that state
     * st and from read 0.
     */
    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String toString() {
        return "DeviceAuthTokenNotify{st=" + this.st + ", token=" + this.token + ", from=" + this.from + '}';
    }
}
