/*
 * Supplies two identifiers: a random UUID string kept in PrefsStore under one key so later calls
 * return the same value, and the system ANDROID_ID read from secure settings.
 */
package com.galdarix.library.common.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Client ids of this installation.
 */
public class ClientIdUtil {
    private static final String KEY_CLIENT_ID = "uSDK_client_id";

    private ClientIdUtil() {
    }

    /**
     * A random id made once and then kept in the shared store; without a context a new one is
     * made on every call.
     */
    public static synchronized String getClientId(Context context) {
        if (context == null) {
            return UUID.randomUUID().toString();
        }
        PrefsStore store = PrefsStore.getInstance(context);
        String clientId = store.getString(KEY_CLIENT_ID, null);
        // synchronized keeps two concurrent first calls from each creating and storing a different
        // id.
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            store.putString(KEY_CLIENT_ID, clientId);
        }
        return clientId;
    }

    public static String getAndroidId(Context context) {
        // Read from system settings on every call, not cached and not kept in this app's store.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
