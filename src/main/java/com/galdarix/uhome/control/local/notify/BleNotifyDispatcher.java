/*
 * Routes BLE device data and OTA progress to app listeners on the main thread. History and raw
 * data go to the single listener of the LocalBLEDevice that BleControlService returns for the
 * device id; if that device or its listener is missing, a warning is logged and the data is
 * dropped. OTA progress goes to every registered OtaProgressListener instead. The instance is a
 * lazily created singleton, fed by BleNotifyHandler and OtaProgressNotifyHandler.
 */
package com.galdarix.uhome.control.local.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.api.DeviceDataListener;
import com.galdarix.uhome.control.local.api.LocalBLEDevice;
import com.galdarix.uhome.control.local.api.OtaProgressListener;
import com.galdarix.uhome.control.local.service.BleControlService;
import com.galdarix.uhome.usdk.base.notify.NotifyDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleNotifyDispatcher extends NotifyDispatcher implements DeviceDataListener {
    /**
     * CopyOnWriteArrayList lets onProgressChanged iterate while listeners are added or removed on
     * other threads. Each loop works on a snapshot, so a listener removed during a loop can still
     * get that update.
     */
    private final List<OtaProgressListener> notifiers = new CopyOnWriteArrayList<>();

    private static class InstanceHolder {
        private static BleNotifyDispatcher INSTANCE = new BleNotifyDispatcher();
    }

    public static BleNotifyDispatcher getInstance() {
        return BleNotifyDispatcher.InstanceHolder.INSTANCE;
    }

    @Override
    public void onDataReceived(String devId, int currentCount, int totalCount, byte[] data) {
        // The listener is looked up on the calling thread before the hop to the main thread, so
        // the one in place when the data arrives is the one that receives it.
        DeviceDataListener bleDeviceListener = getBleDeviceListener(devId);
        if (bleDeviceListener != null) {
            dispatchToMainThread(() -> dispatchHistory(bleDeviceListener, devId, currentCount, totalCount, data));
        }
    }

    private static void dispatchHistory(DeviceDataListener bleDeviceListener, String devId, int currentCount, int totalCount, byte[] data) {
        bleDeviceListener.onDataReceived(devId, currentCount, totalCount, data);
    }

    @Override
    public void onRawDataReceived(String devId, byte[] data) {
        DeviceDataListener bleDeviceListener = getBleDeviceListener(devId);
        if (bleDeviceListener != null) {
            dispatchToMainThread(() -> dispatchRealTime(bleDeviceListener, devId, data));
        }
    }

    private static void dispatchRealTime(DeviceDataListener bleDeviceListener, String devId, byte[] data) {
        bleDeviceListener.onRawDataReceived(devId, data);
    }

    private DeviceDataListener getBleDeviceListener(String devId) {
        DeviceDataListener bleDeviceListener = null;
        // The cast expects getDevice to return a LocalBLEDevice for this id; any other device type
        // throws ClassCastException.
        LocalBLEDevice bleDevice = (LocalBLEDevice) BleControlService.getInstance().getDevice(devId);
        if (bleDevice == null) {
            uSDKLogger.w("getBleDeviceListener with null LocalBLEDevice");
        } else {
            bleDeviceListener = bleDevice.getListener();
            if (bleDeviceListener == null) {
                uSDKLogger.w("getBleDeviceListener with LocalBLEDevice no BleDeviceListener");
            }
        }
        return bleDeviceListener;
    }

    /**
     * Duplicates are kept, so a listener added twice gets each progress update twice, and one
     * remove call drops only its first entry.
     */
    public void addNotifier(OtaProgressListener notifier) {
        notifiers.add(notifier);
    }

    public void removeNotifier(OtaProgressListener notifier) {
        notifiers.remove(notifier);
    }

    public void onProgressChanged(String devId, float progress) {
        for (OtaProgressListener notifier : notifiers) {
            // One main-thread task is posted per listener, each capturing its own notifier, so
            // listeners are called in separate tasks in list order.
            dispatchToMainThread(() -> dispatchProgress(notifier, devId, progress));
        }
    }

    private static void dispatchProgress(OtaProgressListener notifier, String devId, float progress) {
        notifier.onProgressChanged(devId, progress);
    }
}
