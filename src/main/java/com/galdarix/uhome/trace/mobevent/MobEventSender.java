/*
 * Calls a static onTraceEvent method on an optional analytics class found by reflection. The
 * looked-up Method is cached in one shared instance so later sends skip the lookup. sendEvent
 * reports false instead of throwing when the class or method is absent or the call fails.
 */
package com.galdarix.uhome.trace.mobevent;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Forwards trace events to the optional uAnalytics MobEvent class via reflection.
 */
public class MobEventSender {

    private static final String MOB_EVENT_CLASS = "com.galdarix.uhome.uAnalytics.MobEvent";
    private static final String TRACE_EVENT_METHOD = "onTraceEvent";

    /**
     * Stays null after a failed lookup, so every sendEvent retries Class.forName until one lookup
     * succeeds.
     */
    private Method cachedSendEventMethod;

    public static MobEventSender getInstance() {
        return SingletonHolder.instance;
    }

    private Method loadSendEventMethod() {
        if (cachedSendEventMethod != null) {
            return cachedSendEventMethod;
        }
        try {
            Class<?> clazz = Class.forName(MOB_EVENT_CLASS);
            cachedSendEventMethod =
                    clazz.getDeclaredMethod(TRACE_EVENT_METHOD, Context.class, String.class, HashMap.class);
        } catch (Exception e) {
            uSDKLogger.w("getSendEventMethod excp -> %s", e);
        }
        return cachedSendEventMethod;
    }

    public boolean sendEvent(Context context, String eventName, Map<String, String> eventInfo) {
        Method sendEventMethod = loadSendEventMethod();
        if (sendEventMethod == null) {
            uSDKLogger.w("reflect send function error");
            return false;
        }
        try {
            if (!sendEventMethod.isAccessible()) {
                sendEventMethod.setAccessible(true);
            }
            // The null receiver means onTraceEvent must be static. A non-HashMap eventInfo or any
            // exception from the call lands in the catch and yields false.
            sendEventMethod.invoke(null, context, eventName, eventInfo);
            return true;
        } catch (Exception e) {
            uSDKLogger.w("sendEvent excp -> %s", e);
        }
        return false;
    }

    /**
     * The holder class defers creating the instance until getInstance first loads it.
     */
    private static class SingletonHolder {
        private static MobEventSender instance = new MobEventSender();
    }
}
