/*
 * Starts a ShareSDK user-info request on a platform, with results going to the supplied listener.
 */
package com.dranonex.framework.utils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Third-party sign-in through ShareSDK.
 */
public class ShareSDKAuthUtils {

    private ShareSDKAuthUtils() {
    }

    /**
     * Signs in with the platform (authorizing first if needed) and reports the user info to the
     * listener.
     */
    public static void getAuthUserInfo(Platform platform, PlatformActionListener listener) {
        // The listener is set first so it is in place before the request can report.
        platform.setPlatformActionListener(listener);
        platform.showUser(null);
    }
}
