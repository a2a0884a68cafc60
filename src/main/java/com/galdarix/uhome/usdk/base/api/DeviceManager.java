/*
 * Keeps one shared DeviceInfo per device id in a process-wide singleton, so callers asking for the
 * same id get the same object and the same listeners. retainDevice creates the entry if needed and
 * increments its reference count. releaseDevice decrements the count and, once no references
 * remain, removes the entry and clears its listeners. getDevice also creates a missing entry but
 * counts no reference. Creation, counting and removal all run under the manager's lock.
 */
package com.galdarix.uhome.usdk.base.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {

    /**
     * The map is concurrent, but creation and removal also run inside synchronized methods, so
     * check-then-put and decrement-then-remove each happen as one step.
     */
    private ConcurrentHashMap<String, RetainableDeviceInfo> devices = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialisation makes that thread-safe.
     */
    private static class InstanceHolder {
        private static DeviceManager instance = new DeviceManager();
    }

    /**
     * Adds a reference count to DeviceInfo; it is a non-static inner class, so each instance is
     * tied to the manager singleton.
     */
    public class RetainableDeviceInfo extends DeviceInfo {

        int refCount = 0;

        RetainableDeviceInfo() {
            super();
        }

        synchronized void retain() {
            refCount++;
        }

        protected synchronized void release() {
            refCount--;
        }

        synchronized boolean hasReferences() {
            return refCount > 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            RetainableDeviceInfo that = (RetainableDeviceInfo) o;

            // Equality adds the current count, so the same device compares differently before and
            // after a retain.
            return refCount == that.refCount;
        }

        @Override
        public int hashCode() {
            // The hash is just the reference count, so it changes with every retain or release.
            return refCount;
        }
    }

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the shared instance, creating it unretained if absent. An entry created here leaves
     * the map only after a retain and release pair brings its count back to zero.
     */
    public DeviceInfo getDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.e("try to get device with empty device id=%s", deviceId);
            return null;
        }
        return newOrRetainDevice(deviceId, false);
    }

    private synchronized DeviceInfo newOrRetainDevice(String devId, boolean needRetain) {
        if (TextUtils.isEmpty(devId)) {
            uSDKLogger.e("try to newOrRetainDevice device with empty device id=%s", devId);
            return null;
        }
        // The lookup and insert share the method's lock, so two threads asking for a new id still
        // end up with one object.
        RetainableDeviceInfo stored = devices.get(devId);
        if (stored == null) {
            stored = new RetainableDeviceInfo();
            stored.setDevId(devId);
            devices.put(devId, stored);
        }
        if (needRetain) {
            stored.retain();
        }
        return stored;
    }

    public DeviceInfo retainDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.e("try to retain device with empty device id=%s", deviceId);
            return null;
        }
        DeviceInfo device = newOrRetainDevice(deviceId, true);
        if (device == null) {
            uSDKLogger.e("try to retain a device but fail!! deviceId=%s%s", deviceId, callerStackTrace(),
                    new Object[0]);
        }
        if (device instanceof RetainableDeviceInfo) {
            uSDKLogger.d("map size : %d retain device id : %s reference : %d%s",
                    devices.size(), deviceId, ((RetainableDeviceInfo) device).refCount, callerStackTrace());
        }
        return device;
    }

    public synchronized boolean releaseDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.e("try to release device with empty device id=%s", deviceId);
            return false;
        }
        RetainableDeviceInfo stored = devices.get(deviceId);
        if (stored == null) {
            uSDKLogger.e("try to release a non existent device info deviceId=%s%s", deviceId, callerStackTrace(),
                    new Object[0]);
            return true;
        }
        // Example: an id retained once goes from 1 to 0, and its entry is removed and its
        // listeners cleared; an id retained twice goes from 2 to 1 and stays.
        stored.release();
        if (!stored.hasReferences()) {
            stored = devices.remove(deviceId);
            // After this, setters on an object still held elsewhere notify no one, because its
            // listeners are gone.
            stored.monitors.clear();
        }
        uSDKLogger.d("map size : %d release device id : %s reference : %d%s",
                devices.size(), deviceId, stored.refCount, callerStackTrace());
        return true;
    }

    /**
     * 返回调用方的文件名和行号, 用于日志.
     */
    private String callerStackTrace() {
        // Index 0 is this method and 1 the manager method that called it, so frames 2 to 4 start
        // at that method's caller, e.g. "[A.java-10][B.java-20][C.java-30]". With fewer than five
        // frames the result is an empty string.
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        String caller = "";
        if (stacks != null && stacks.length >= 5) {
            StringBuilder builder = new StringBuilder();
            for (int i = 2; i < 5; i++) {
                builder.append(String.format("[%s-%s]", stacks[i].getFileName(), stacks[i].getLineNumber()));
            }
            caller = builder.toString();
        }
        return caller;
    }
}
