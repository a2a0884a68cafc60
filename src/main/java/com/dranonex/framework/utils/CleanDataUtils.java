/*
 * Measures and empties the app's two cache directories by walking them recursively; either
 * directory may be missing, in which case it counts as zero bytes and is skipped.
 */
package com.dranonex.framework.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and cleanup of the app's internal and external cache folders.
 */
public class CleanDataUtils {

    private CleanDataUtils() {
    }

    /**
     * Total size of both cache folders as text, e.g. "0.0KB" or "1.2MB".
     */
    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, which sizeOf
        // treats as 0.
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        double kb = size / 1024.0;
        // Units step by 1024: 1536000 bytes is 1500 KB, not below 1024, so it shows as 1500 / 1024
        // = "1.5MB"; Locale.US keeps the decimal point a dot.
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }

    /**
     * Deletes the contents of both cache folders; the folders themselves stay.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        // listFiles returns null for a plain file and for a directory it cannot read, so here the
        // entry's own length is counted.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            // Children are emptied first because File.delete removes only empty directories; a
            // failed delete is ignored.
            child.delete();
        }
    }
}
