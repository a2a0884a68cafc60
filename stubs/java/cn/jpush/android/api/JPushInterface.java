// Stand-in for the JPush Android client's JPushInterface (the push service can't be had): keeps the alias and the stopped/initialised state in static fields.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debugMode;
    private static boolean initialised;
    private static boolean stopped;
    private static String alias;

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        initialised = true;
    }

    /**
     * The sequence only tags the asynchronous result in the real SDK; results are not reported here.
     * As in the real SDK, the call does nothing while push is stopped.
     */
    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        if (!stopped) {
            alias = newAlias;
        }
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized String getAlias(Context context) {
        return alias;
    }
}
