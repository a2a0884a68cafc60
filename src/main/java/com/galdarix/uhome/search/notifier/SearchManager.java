/*
 * Singleton fan-out point for search events. Each handler calls a post method, which passes a
 * lambda to the inherited dispatchToMainThread. The lambda's deliver method then calls the
 * matching DeviceSearchListener method on every registered listener. Listeners live in a
 * copy-on-write list, so a delivery loop walks a snapshot, and a listener added meanwhile is not
 * called for that event. Arguments are captured at post time, and a DeviceInfo is captured by
 * reference, not copied.
 */
package com.galdarix.uhome.search.notifier;

import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.notify.NotifyDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchManager extends NotifyDispatcher {

    /**
     * Iteration takes no lock because each loop reads a snapshot; each add copies the backing
     * array.
     */
    private final List<DeviceSearchListener> notifiers = new CopyOnWriteArrayList<>();

    private SearchManager() {
    }

    public static SearchManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Null is ignored. A listener added twice is called twice per event, since nothing checks for
     * duplicates.
     */
    public void addListener(DeviceSearchListener notifier) {
        if (notifier == null) {
            return;
        }

        notifiers.add(notifier);
    }

    public void postDeviceInfo(final String module, final DeviceInfo deviceInfo) {
        dispatchToMainThread(() -> deliverDeviceInfo(module, deviceInfo));
    }

    private void deliverDeviceInfo(String module, DeviceInfo deviceInfo) {
        for (DeviceSearchListener notifier : notifiers) {
            notifier.onDeviceInfo(module, deviceInfo);
        }
    }

    public void postDeviceDelete(final String module, final String deviceKey, final int reason) {
        dispatchToMainThread(() -> deliverDeviceDelete(module, deviceKey, reason));
    }

    private void deliverDeviceDelete(String module, String deviceKey, int reason) {
        for (DeviceSearchListener notifier : notifiers) {
            notifier.onDeviceDelete(module, deviceKey, reason);
        }
    }

    public void postSmartConfigAck(final String deviceId, final int seed, final String uplusId) {
        dispatchToMainThread(() -> deliverSmartConfigAck(deviceId, seed, uplusId));
    }

    private void deliverSmartConfigAck(String deviceId, int seed, String uplusId) {
        for (DeviceSearchListener notifier : notifiers) {
            notifier.onSmartConfigAck(deviceId, seed, uplusId);
        }
    }

    /**
     * Not every parameter here is declared final, but all are effectively final, so the lambda can
     * capture them.
     */
    public void postDeviceFound(String devId, String bleDevId, String name, int typeMain, int typeMinor, String proCode, final int accessoryWifi, final int rssi, final int triggerConfigurable) {
        dispatchToMainThread(() -> deliverDeviceFound(devId, bleDevId, name, typeMain, typeMinor, proCode, accessoryWifi, rssi, triggerConfigurable));
    }

    private void deliverDeviceFound(String devId, String bleDevId, String name, int typeMain, int typeMinor, String proCode, int accessoryWifi, int rssi, int triggerConfigurable) {
        for (DeviceSearchListener notifier : notifiers) {
            notifier.onDeviceFound(devId, bleDevId, name, typeMain, typeMinor, proCode, accessoryWifi, rssi, triggerConfigurable);
        }
    }

    public void postConfigDeviceDelete(final String deviceKey, final int reason) {
        dispatchToMainThread(() -> deliverConfigDeviceDelete(deviceKey, reason));
    }

    private void deliverConfigDeviceDelete(String deviceKey, int reason) {
        for (DeviceSearchListener notifier : notifiers) {
            notifier.onConfigDeviceDelete(deviceKey, reason);
        }
    }

    /**
     * Holder idiom: the instance is created when the holder class is first initialised on the
     * first getInstance call, under the JVM's class-initialisation locking.
     */
    private static class SingletonHolder {
        private static SearchManager instance = new SearchManager();
    }
}
