/*
 * Static reflection helpers: one writes a named field and bypasses access checks, the other
 * renders a throwable's stack trace as a string.
 */
package com.galdarix.library.common.util;

import android.util.Log;

import com.galdarix.library.common.logger.uSDKLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;

public class ReflectionUtil {
    private ReflectionUtil() {
    }

    public static void setField(Object obj, String fieldName, Object value) {
        Field field = null;
        try {
            // getDeclaredField sees only fields declared on the runtime class itself, not
            // inherited ones. A missing field is logged and nothing is written.
            field = obj.getClass().getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            uSDKLogger.e(e);
        }
        if (field != null) {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            try {
                field.set(obj, value);
            } catch (IllegalAccessException e) {
                uSDKLogger.e(e);
            }
        }
    }

    public static String stackTraceToString(Throwable e) {
        // Both streams close automatically. The explicit flush pushes buffered text into the byte
        // stream before it is read.
        try (ByteArrayOutputStream os = new ByteArrayOutputStream(); PrintWriter pw = new PrintWriter(os)) {
            e.printStackTrace(pw);
            pw.flush();
            // Bytes are decoded with the platform default charset.
            return os.toString();
        } catch (IOException ex) {
            Log.e("BeanUtil", "exception2String excp -> %s", ex);
        }
        // An empty string is returned only when closing the streams throws IOException.
        return "";
    }
}
