/*
 * Maps short keys to fully qualified camera SDK class names and loads those classes by reflection
 * at run time. getEntranceClass loads the class under the "manager" key.
 */
package com.galdarix.uhome.camera;

import java.util.HashMap;
import java.util.Map;

public final class CamClassRegistry {

    /**
     * Filled only in the static initializer below.
     */
    private static final Map<String, String> classNames = new HashMap<String, String>();

    static {
        classNames.put("manager", "com.galdarix.uhome.cam.HCDevManager");
        classNames.put("hCResult", "com.galdarix.uhome.cam.model.HCResult");
        classNames.put("hCDevice", "com.galdarix.uhome.cam.model.HCDevice");
        classNames.put("deviceCallback", "com.galdarix.uhome.cam.interfaces.IHCBindDeviceCallback");
        classNames.put("ihcCallback", "com.galdarix.uhome.cam.interfaces.IHCCallback");
        classNames.put("errorResult", "com.galdarix.uhome.cam.constant.ErrorResult");
    }

    private CamClassRegistry() {
    }

    /**
     * Loads the camera SDK class registered under the given key.
     */
    public static Class<?> loadClass(String key) throws ClassNotFoundException {

        // An unknown key gives a null name, and Class.forName(null) then throws
        // NullPointerException, not ClassNotFoundException.
        final String className = classNames.get(key);
        return Class.forName(className);
    }

    public static Class<?> getEntranceClass() {

        try {
            return loadClass("manager");
        } catch (ClassNotFoundException e) {
            // The failure is printed to standard error and null is returned, so callers must check
            // the result for null.
            System.err.println("getEntranceClass:can not found manager class in classpath.");
            return null;
        }
    }
}
