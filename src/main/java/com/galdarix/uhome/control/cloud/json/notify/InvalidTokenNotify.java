/*
 * Notify that the cloud has invalidated a token: the parser fills token, and getNotifyHandler
 * supplies an InvalidTokenHandler to process it.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.cloud.notify.InvalidTokenHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * The cloud reports that the access token it names is no longer valid.
 */
public class InvalidTokenNotify extends BasicNotify {

    @JsonKey(name = "token")
    private String token;

    protected InvalidTokenNotify() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        // A new handler is made on every call; none is cached on the notify.
        return new InvalidTokenHandler();
    }

    @Override
    public String toString() {
        // No field is printed, so this text never contains the token.
        return "InvalidTokenNotify{}";
    }
}
