/*
 * Process-wide store for router settings: fixed app credentials, a client ID taken from the
 * Android ID, the current router MAC, and client secrets kept per router MAC both in memory and in
 * the "iot" shared preferences. The router MAC must be set before a secret is read or saved,
 * because it is the key for both.
 */
package com.galdarix.uhome.usdk.base.hiwifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ClientIdUtil;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.HashMap;
import java.util.Map;

public class HiWifiSettings {

    private static class SettingsHolder {
        private static HiWifiSettings INSTANCE = new HiWifiSettings();
    }

    public static HiWifiSettings getInstance() {
        return HiWifiSettings.SettingsHolder.INSTANCE;
    }

    private SharedPreferences prefs;

    private String clientId;
    
    private String routerMac;
    
    private Map<String, String> secretsByMac;

    /**
     * Depends on the context from ServiceConfig at first use; without one, clientId, prefs and the
     * secret map all stay null, and getClientSecret returns null.
     */
    public HiWifiSettings() {
        Context context = ServiceConfig.getInstance().getContext();
        if (context != null) {
            setClientId(ClientIdUtil.getAndroidId(context));
            loadPreferences(context.getSharedPreferences("iot", Context.MODE_PRIVATE));
        }
    }

    public String getAppId() {
        return "YOUR_APP_ID";
    }

    public String getAppName() {
        return "iot-acme";
    }
    
    public String getAppSecret() {
        return "YOUR_APP_SECRET";
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getRouterMac() {
        return routerMac;
    }

    public void setRouterMac(String searchedMac) {
        uSDKLogger.d("save router mac <%s>", searchedMac);
        this.routerMac = searchedMac;
    }

    /**
     * Looks up the secret for whichever router MAC is current, returning null when nothing is
     * stored for it.
     */
    public synchronized String getClientSecret() {
        return secretsByMac == null ? null : secretsByMac.get(routerMac);
    }
    
    /**
     * A null or empty secret deletes the entry for the current MAC. commit writes synchronously,
     * so the change is on disk before this returns.
     */
    @SuppressLint("ApplySharedPref")
    public synchronized void saveClientSecret(String clientSecret) {
        if (secretsByMac == null) {
            secretsByMac = new HashMap<>();
        }
        if (TextUtils.isEmpty(clientSecret)) {
            secretsByMac.remove(routerMac);
            prefs.edit().remove(routerMac).commit();
        } else {
            secretsByMac.put(routerMac, clientSecret);
            prefs.edit().putString(routerMac, clientSecret).commit();
        }
    }
    
    /**
     * Every stored key is treated as a router MAC mapped to its client secret.
     */
    public void loadPreferences(SharedPreferences preferences) {
        this.prefs = preferences;
        this.secretsByMac = (Map<String, String>) preferences.getAll();
    }

}
