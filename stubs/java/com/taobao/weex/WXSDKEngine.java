// Stand-in for the Weex SDK's WXSDKEngine (the JS host is not served): start-up flag and the module name -> class registry.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();
    private static volatile Application sApplication;
    private static volatile boolean sInitialized;

    public static void initialize(Application application) {
        sApplication = application;
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        if (name == null || moduleClass == null) {
            return false;
        }
        sModules.put(name, moduleClass);
        return true;
    }

    /**
     * The class registered under the given module name, or null.
     */
    public static Class<? extends WXModule> getModuleClass(String name) {
        return name == null ? null : sModules.get(name);
    }
}
