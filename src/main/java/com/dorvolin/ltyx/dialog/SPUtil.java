/*
 * Stores one key-value pair per call in a private preferences file, choosing the typed editor
 * method from the value's runtime type and committing it asynchronously with apply.
 */
package com.dorvolin.ltyx.dialog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes values into the app's "sp" SharedPreferences file, by their type.
 */
public class SPUtil {

    private static final String FILE_NAME = "sp";

    private SPUtil() {
    }

    /** Strings, ints, booleans, longs and floats keep their type; anything else is stored as text. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Strings and every other type land here; a null value is passed on as a null string,
            // and a Double, for example 1.5, is stored as its toString text "1.5".
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
