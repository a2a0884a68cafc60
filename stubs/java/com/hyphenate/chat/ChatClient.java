// Stand-in for the Hyphenate kefu SDK's ChatClient (the customer-service chat service can't be had): keeps the init and login state locally.
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {
    private static final int ERROR_NOT_INITIALISED = 1;
    private static final int ERROR_INVALID_CREDENTIALS = 2;

    private static final ChatClient INSTANCE = new ChatClient();

    private final ChatManager chatManager = new ChatManager();
    private boolean initialised;
    private String currentUser;

    public static class Options {
        private String appkey;
        private String tenantId;

        public Options setAppkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public Options setTenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }
    }

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    /** Succeeds only when both the app key and the tenant id are set and non-empty. */
    public synchronized boolean init(Context context, Options options) {
        initialised = options != null && !TextUtils.isEmpty(options.appkey) && !TextUtils.isEmpty(options.tenantId);
        return initialised;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    public void login(String userName, String password, Callback callback) {
        synchronized (this) {
            if (!initialised) {
                callback.onError(ERROR_NOT_INITIALISED, "chat client is not initialised");
                return;
            }
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                callback.onError(ERROR_INVALID_CREDENTIALS, "user name or password is empty");
                return;
            }
            // Any non-empty user name and password are accepted here, with no call to the service;
            // the Hyphenate SDK checks the credentials with the chat service before reporting
            // success.
            currentUser = userName;
        }
        callback.onSuccess();
    }

    public void logout(boolean unbindToken, Callback callback) {
        synchronized (this) {
            // unbindToken is ignored here; in the Hyphenate SDK, true also unbinds the device's
            // push token.
            currentUser = null;
        }
        callback.onSuccess();
    }
}
