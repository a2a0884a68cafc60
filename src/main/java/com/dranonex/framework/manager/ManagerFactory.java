/*
 * Lazily builds and caches one instance per class through its no-argument constructor; the whole
 * method is synchronized, so concurrent first calls still create a single instance.
 */
package com.dranonex.framework.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared instance per manager class, created on first request.
 */
public class ManagerFactory {

    private static final Map<Class<?>, Object> sManagers = new HashMap<>();

    private ManagerFactory() {
    }

    public static synchronized <T> T getManagerService(Class<T> cls) {
        Object manager = sManagers.get(cls);
        if (manager == null) {
            try {
                // getDeclaredConstructor also finds non-public constructors, but newInstance fails
                // on one it cannot access; every reflective failure becomes an
                // IllegalStateException and nothing is cached.
                manager = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create manager " + cls.getName(), e);
            }
            sManagers.put(cls, manager);
        }
        return cls.cast(manager);
    }
}
