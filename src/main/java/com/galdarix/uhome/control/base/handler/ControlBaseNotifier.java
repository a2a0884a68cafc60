/*
 * Single fan-out point from parsed device notifications to registered listeners. Handlers call the
 * notifyDev methods, each of which passes a task to dispatchToThread inherited from
 * NotifyDispatcher, and the task loops over every listener. State changes also record a per-device
 * timestamp before dispatch so an older state whose task runs after a newer one is dropped instead
 * of delivered.
 */
package com.galdarix.uhome.control.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.DeviceAlarm;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.usdk.base.notify.NotifyDispatcher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlBaseNotifier extends NotifyDispatcher {

    private ControlBaseNotifier() {
    }

    public static ControlBaseNotifier getInstance() {
        return Helper.INSTANCE;
    }

    /**
     * CopyOnWriteArrayList lets the dispatch loops iterate over a snapshot, so a listener added
     * during a dispatch does not disturb the running loop.
     */
    private final List<DeviceNotifierListener> mNotifiers = new CopyOnWriteArrayList<>();

    /**
     * Holds the System.nanoTime of the most recent notifyDevStateChange call per device id;
     * entries are overwritten, never cleared here.
     */
    private Map<String, Long> deviceStateTsMap = new ConcurrentHashMap<>();

    /**
     * Null listeners are ignored; adding the same listener twice makes it receive every event
     * twice.
     */
    public void addNotifier(DeviceNotifierListener notifier) {
        if (notifier != null) {
            mNotifiers.add(notifier);
        }
    }

    private List<DeviceNotifierListener> getNotifierList() {
        return mNotifiers;
    }

    public void notifyDevAlarmChange(String module, String devId, List<Integer> subdeviceList, List<DeviceAlarm> alarms) {
        dispatchToThread(() -> {
            List<DeviceNotifierListener> notifierList = getNotifierList();
            for (DeviceNotifierListener notifier : notifierList) {
                notifier.onDevAlarmChange(module, devId, subdeviceList, alarms);
            }
        });
    }

    public void notifyDevAttrChange(String module, String devId, List<Integer> subdeviceList, List<DeviceAttribute> attrs) {
        dispatchToThread(() -> {
            List<DeviceNotifierListener> notifierList = getNotifierList();
            for (DeviceNotifierListener notifier : notifierList) {
                notifier.onDevAttrChange(module, devId, subdeviceList, attrs);
            }
        });
    }

    public void notifyDevStateChange(String module, String devId, DeviceStatus statusConst, int errNo) {
        // The timestamp is taken and stored before dispatch, at call time, so ordering follows the
        // order of calls rather than the order the tasks run. Example: call A stores 100, call B
        // stores 200; when A's task runs it reads 200, 100 < 200, so A is skipped and only B
        // reaches listeners.
        long thisTs = System.nanoTime();
        deviceStateTsMap.put(devId, thisTs);

        dispatchToThread(() -> {
            Long lastTs = deviceStateTsMap.get(devId);
            // Treats a missing entry as 0 so the state is delivered; an equal timestamp also
            // passes because the test is strict.
            if (lastTs == null) {
                lastTs = 0L;
            }
            // A newer change for this device was recorded after this one, so this older state is
            // dropped.
            if (thisTs < lastTs) {
                uSDKLogger.d("dev<%s> skip a state<%s> change notify", devId, statusConst);
            } else {
                List<DeviceNotifierListener> notifierList = getNotifierList();
                for (DeviceNotifierListener notifier : notifierList) {
                    notifier.onDevStateChange(module, devId, statusConst, errNo);
                }
            }
        });
    }

    /**
     * Holder class: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes that creation happen once across threads.
     */
    private static class Helper {
        private static ControlBaseNotifier INSTANCE = new ControlBaseNotifier();
    }
}
