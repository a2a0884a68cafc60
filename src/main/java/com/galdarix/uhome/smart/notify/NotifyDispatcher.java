/*
 * Fans events out from the notify handlers to two listener lists, one of DeviceNotifier and one of
 * WifiNotifier, held by a single shared instance. Each public notify method wraps its arguments in
 * a lambda and passes it to the inherited dispatchToMainThread. The matching private dispatch
 * method then loops over the right list in registration order and calls one listener method on
 * each entry. Listeners are added and removed through the add and remove methods, which skip null
 * and ignore a second add of an equal listener.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.uhome.smart.protocol.NameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifyDispatcher extends com.galdarix.uhome.usdk.base.notify.NotifyDispatcher {
    /**
     * CopyOnWriteArrayList lets a dispatch loop iterate over a snapshot, so a listener that adds
     * or removes listeners during a callback causes no ConcurrentModificationException and only
     * changes later dispatches.
     */
    private final List<DeviceNotifier> deviceNotifiers = new CopyOnWriteArrayList<>();
    private final List<WifiNotifier> wifiNotifiers = new CopyOnWriteArrayList<>();

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static NotifyDispatcher instance = new NotifyDispatcher();
    }

    public static NotifyDispatcher getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Private so that getInstance is the only way to obtain a dispatcher.
     */
    private NotifyDispatcher() {
    }

    public void addNotifier(DeviceNotifier notifier) {
        if (notifier != null) {
            // The lock makes contains and add one step, so two threads adding the same listener
            // cannot both pass the check; duplicates are judged by equals.
            synchronized (deviceNotifiers) {
                if (!deviceNotifiers.contains(notifier)) {
                    deviceNotifiers.add(notifier);
                }
            }
        }
    }

    public void removeNotifier(DeviceNotifier notifier) {
        if (notifier != null) {
            // No lock is taken because CopyOnWriteArrayList.remove is atomic on its own, and
            // removing a listener that is not registered does nothing.
            deviceNotifiers.remove(notifier);
        }
    }

    public void addWifiNotifier(WifiNotifier notifier) {
        if (notifier != null) {
            // Same check-then-add guard as addNotifier, locked on the Wi-Fi list.
            synchronized (wifiNotifiers) {
                if (!wifiNotifiers.contains(notifier)) {
                    wifiNotifiers.add(notifier);
                }
            }
        }
    }

    public void removeWifiNotifier(WifiNotifier notifier) {
        if (notifier != null) {
            wifiNotifiers.remove(notifier);
        }
    }

    public void notifyDeviceRead(String devId, int sn, String name, int from) {
        // The lambda captures the arguments when notify is called; the listener loop runs only
        // when dispatchToMainThread runs the lambda.
        dispatchToMainThread(() -> dispatchDeviceRead(devId, sn, name, from));
    }

    private void dispatchDeviceRead(String devId, int sn, String name, int from) {
        // A runtime exception thrown by one listener leaves this loop, so listeners later in the
        // list miss that event; the same holds for every dispatch loop here.
        for (DeviceNotifier notifier : deviceNotifiers) {
            notifier.onDeviceRead(devId, sn, name, from);
        }
    }

    public void notifyDeviceWrite(String devId, int sn, String name, String value, int from) {
        dispatchToMainThread(() -> dispatchDeviceWrite(devId, sn, name, value, from));
    }

    private void dispatchDeviceWrite(String devId, int sn, String name, String value, int from) {
        for (DeviceNotifier notifier : deviceNotifiers) {
            notifier.onDeviceWrite(devId, sn, name, value, from);
        }
    }

    public void notifyDeviceOperation(String devId, int sn, String op, ArrayList<NameValuePair> args, int from) {
        // args is captured by reference, so listeners see whatever the list holds when the lambda
        // runs, not a copy taken at this call.
        dispatchToMainThread(() -> dispatchDeviceOperation(devId, sn, op, args,from));
    }

    private void dispatchDeviceOperation(String devId, int sn, String op, ArrayList args, int from) {
        for (DeviceNotifier notifier : deviceNotifiers) {
            notifier.onDeviceOperation(devId, sn, op, args, from);
        }
    }

    /**
     * Delivers to DeviceNotifier.onDeviceCloudState, unlike notifyWifiConnectState, which goes to
     * the Wi-Fi listeners.
     */
    public void notifyDeviceCloudState(int state, int from) {
        dispatchToMainThread(() -> dispatchDeviceCloudState(state, from));
    }

    private void dispatchDeviceCloudState(int state, int from) {
        for (DeviceNotifier notifier : deviceNotifiers) {
            notifier.onDeviceCloudState(state, from);
        }
    }

    public void notifyDeviceBusiness(String devId, String type, byte[] data, int from) {
        // The same byte array reaches every listener, so a change made by one listener alters what
        // later listeners read.
        dispatchToMainThread(() -> dispatchDeviceBusiness(devId, type, data, from));
    }

    private void dispatchDeviceBusiness(String devId, String type, byte[] data, int from) {
        for (DeviceNotifier notifier : deviceNotifiers) {
            notifier.onDeviceBusiness(devId, type, data, from);
        }
    }

    public void notifyDeviceBindWindow(String devId, String sn, int err, int from) {
        dispatchToMainThread(() -> dispatchDeviceBindWindow(devId, sn, err, from));
    }

    private void dispatchDeviceBindWindow(String devId, String sn, int err, int from) {
        for (DeviceNotifier notifier : deviceNotifiers) {
            notifier.onDeviceBindWindow(devId, sn, err, from);
        }
    }

    /**
     * Parameter order is err before sn; onDeviceCloudMsg takes sn before err.
     */
    public void notifyDeviceCloudMsg(String devId, int err, int sn, int from) {
        dispatchToMainThread(() -> dispatchDeviceCloudMsg(devId, err, sn, from));
    }

    private void dispatchDeviceCloudMsg(String devId, int err, int sn, int from) {
        for (DeviceNotifier notifier : deviceNotifiers) {
            notifier.onDeviceCloudMsg(devId, sn, err, from);
        }
    }

    public void notifyDeviceLocalKey(String devId, String key, int len, int err, int sn, int from) {
        dispatchToMainThread(() -> dispatchDeviceLocalKey(devId, key, len, err, sn, from));
    }

    private void dispatchDeviceLocalKey(String devId, String key, int len, int err, int sn, int from) {
        for (DeviceNotifier notifier : deviceNotifiers) {
            // The three adjacent ints len, err and sn are forwarded in the same order as
            // onDeviceLocalKey declares them, unlike the cloud message path.
            notifier.onDeviceLocalKey(devId, key, len, err, sn, from);
        }
    }

    public void notifyServerFailed(int cnt, int from) {
        // cnt is passed on unchanged; for example a cnt of 3 from ServerFailedHandler reaches
        // every DeviceNotifier's onServerFailed as 3.
        dispatchToMainThread(() -> dispatchServerFailed(cnt, from));
    }

    private void dispatchServerFailed(int cnt, int from) {
        for (DeviceNotifier notifier : deviceNotifiers) {
            notifier.onServerFailed(cnt, from);
        }
    }

    public void notifyServerConnected(int from) {
        dispatchToMainThread(() -> dispatchServerConnected(from));
    }

    private void dispatchServerConnected(int from) {
        for (DeviceNotifier notifier : deviceNotifiers) {
            notifier.onServerConnected(from);
        }
    }

    public void notifyDeviceUsdkRequest(String devId, int sn, int type, int from) {
        dispatchToMainThread(() -> dispatchDeviceUsdkRequest(devId, sn, type, from));
    }

    private void dispatchDeviceUsdkRequest(String devId, int sn, int type, int from) {
        for (DeviceNotifier notifier : deviceNotifiers) {
            notifier.onDeviceUsdkRequest(devId, sn, type, from);
        }
    }

    public void notifyDeviceAuthToken(int st, String token, int from) {
        // The token goes only to listeners; nothing in this dispatcher logs it.
        dispatchToMainThread(() -> dispatchDeviceAuthToken(st, token, from));
    }

    private void dispatchDeviceAuthToken(int st, String token, int from) {
        for (DeviceNotifier notifier : deviceNotifiers) {
            notifier.onDeviceAuthToken(st, token, from);
        }
    }

    public void notifyDeviceBindResult(String devId, int sn, int result, int from) {
        dispatchToMainThread(() -> dispatchDeviceBindResult(devId, sn, result, from));
    }

    private void dispatchDeviceBindResult(String devId, int sn, int result, int from) {
        for (DeviceNotifier notifier : deviceNotifiers) {
            notifier.onDeviceBindResult(devId, sn, result, from);
        }
    }


    /**
     * The Wi-Fi methods below mirror the device ones but iterate over wifiNotifiers, so a listener
     * registered only with addNotifier never sees them.
     */
    public void notifyWifiScanStatus(int status, int from) {
        dispatchToMainThread(() -> dispatchWifiScanStatus(status, from));
    }

    private void dispatchWifiScanStatus(int status, int from) {
        for (WifiNotifier notifier : wifiNotifiers) {
            notifier.onWifiScanStatus(status, from);
        }
    }

    /**
     * The MAC, the soft AP name and both type ints are forwarded in the order WifiAddDeviceHandler
     * passes them.
     */
    public void notifyWifiAddDevice(String wifiMac, String softApName, int mainType, int middleType, int from) {
        dispatchToMainThread(() -> dispatchWifiAddDevice(wifiMac, softApName, mainType, middleType, from));
    }

    private void dispatchWifiAddDevice(String wifiMac, String softApName, int mainType, int middleType, int from) {
        for (WifiNotifier notifier : wifiNotifiers) {
            notifier.onWifiAddDevice(wifiMac, softApName, mainType, middleType, from);
        }
    }

    public void notifyWifiDelDevice(String wifiMac, int from) {
        dispatchToMainThread(() -> dispatchWifiDelDevice(wifiMac, from));
    }

    private void dispatchWifiDelDevice(String wifiMac, int from) {
        for (WifiNotifier notifier : wifiNotifiers) {
            notifier.onWifiDelDevice(wifiMac, from);
        }
    }

    /**
     * Fed by ConfigProgressHandler with the progress status, so Wi-Fi listeners learn of
     * configuration progress through onWifiConnectState.
     */
    public void notifyWifiConnectState(int status, int from) {
        dispatchToMainThread(() -> dispatchWifiConnectState(status, from));
    }

    private void dispatchWifiConnectState(int status, int from) {
        for (WifiNotifier notifier : wifiNotifiers) {
            notifier.onWifiConnectState(status, from);
        }
    }

    /**
     * Fed by ConfigResultHandler with the final configuration result.
     */
    public void notifyWifiResult(int result, int from) {
        dispatchToMainThread(() -> dispatchWifiResult(result, from));
    }

    private void dispatchWifiResult(int result, int from) {
        for (WifiNotifier notifier : wifiNotifiers) {
            notifier.onWifiResult(result, from);
        }
    }
}
