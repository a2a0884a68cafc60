/*
 * A process-wide singleton wraps one private SharedPreferences file so callers can read and write
 * typed values by key. The first getInstance call fixes the file and keeps only the application
 * context. Every put, remove and clear goes through one shared editor and is written with commit
 * before the call returns.
 */
package com.galdarix.library.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple wrapper for shared preferences.
 */
public class PrefsStore {
    private static final String STORE_NAME = "uSDK_common_share_store";
    /**
     * Created lazily under the class lock; the context passed in later calls is ignored.
     */
    private static PrefsStore instance = null;

    private SharedPreferences preferences;
    private Context context;
    private SharedPreferences.Editor editor;

    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context.getApplicationContext(), STORE_NAME, Context.MODE_PRIVATE
                    );
        }
        return instance;
    }

    private PrefsStore(Context context, String name, int mode) {
        this.context = context;
        preferences = this.context.getSharedPreferences(name, mode);
        // One editor is reused for every write; each write commits at once, so no changes stay
        // pending on it.
        editor = preferences.edit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value).commit();
    }

    /**
     * The second argument is the default that is returned when the key is absent.
     */
    public String getString(String key, String value) {
        return preferences.getString(key, value);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public int getInt(String key, int value) {
        return preferences.getInt(key, value);
    }

    public void putFloat(String key, float value) {
        editor.putFloat(key, value).commit();
    }

    public float getFloat(String key, float value) {
        return preferences.getFloat(key, value);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    public long getLong(String key, long value) {
        return preferences.getLong(key, value);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean value) {
        return preferences.getBoolean(key, value);
    }

    public void remove(String key) {
        editor.remove(key).commit();
    }

    public void clear() {
        editor.clear().commit();
    }
}
