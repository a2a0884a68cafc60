package com.galdarix.library.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.Arrays;
import java.util.List;

/**
 * Manifest util class for retrieving information from AndroidManifest.xml
 */
public class ManifestUtil {

    /**
     * Retrieve meta info for predefined app common meta info key.
     *
     * @param context Android application context.
     * @param key     key name
     * @return string value for that key, or null if key != meta data key or value entry isn't
     * string
     */
    public static String getMetaString(Context context, String key) {
        String value = null;
        if ((context != null) && (!TextUtils.isEmpty(key))) {
            Bundle metaInfo = getMetaData(context);
            if (metaInfo != null) {
                value = metaInfo.getString(key);
            }
        }
        return value;
    }

    /**
     * Retrieve meta info for predefined app common meta info key.
     *
     * @param context Android application context.
     * @param key     key name
     * @return integer value for that key, 0 if key != meta data key or value entry isn't
     * integer, or -1 if the meta data can't be read
     */
    public static int getMetaInt(Context context, String key) {
        // Stays -1 when context or key is missing or metadata cannot be read; an absent key in
        // readable metadata gives 0.
        int value = -1;
        if ((context != null) && (!TextUtils.isEmpty(key))) {
            Bundle metaInfo = getMetaData(context);
            if (metaInfo != null) {
                value = metaInfo.getInt(key);
            }
        }
        return value;
    }

    /**
     * Retrieve meta info for predefined app common meta info key.
     *
     * @param context Android application context.
     * @param key     key name
     * @return boolean value for that key, or false if key != meta data key or value entry isn't
     * boolean
     */
    public static boolean getMetaBoolean(Context context, String key) {
        boolean value = false;
        if ((context != null) && (!TextUtils.isEmpty(key))) {
            Bundle metaInfo = getMetaData(context);
            if (metaInfo != null) {
                value = metaInfo.getBoolean(key);
            }
        }
        return value;
    }

    /**
     * @param context: Android application context.
     * @return the application's meta data, or null if it can't be read
     */
    public static Bundle getMetaData(Context context) {
        Bundle meta = null;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    // Meta-data is loaded only when GET_META_DATA is requested. A lookup failure
                    // leaves the result null.
                    ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    meta = ai.metaData;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        return meta;
    }

    /**
     * Retrieve the list of permission request in app
     *
     * @param context Android application context.
     * @return list of permission (String format)
     */
    public static List<String> getRequestedPermissions(Context context) {
        List<String> permissions = null;
        try {
            PackageManager pm = context.getPackageManager();
            // The first lookup fetches only the package name, which the second call then uses with
            // GET_PERMISSIONS.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            String packageName = packageInfo.packageName;
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissionsRequest = info.requestedPermissions;

            // An app with no requested permissions has a null array, and Arrays.asList then
            // throws. That case and any lookup failure return null, not an empty list.
            permissions = Arrays.asList(permissionsRequest);
        } catch (Exception ex) {
            uSDKLogger.e("Couldn't retrieve permissions for package");
        }

        return permissions;
    }
}
