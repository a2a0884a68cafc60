/*
 * Process-wide broadcaster that forwards each event to every registered IDeviceEventNotifier in
 * registration order. Device add and remove lists are first narrowed to the device manager's
 * interested types. Null or empty sub-device and base-info lists are dropped before any notifier
 * is called. The copy-on-write list means a broadcast iterates a snapshot, so notifiers added
 * mid-broadcast see only later events.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.api.interfaces.IDeviceEventNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifierHub {
    
    /**
     * Duplicates are kept, so a notifier added twice receives each event twice.
     */
    private List<IDeviceEventNotifier> notifiers = new CopyOnWriteArrayList<>();

    private NotifierHub() {
    }

    protected void addNotifier(IDeviceEventNotifier notifier) {
        // Null is ignored without logging.
        if (notifier != null) {
            notifiers.add(notifier);
        }
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization ensures it is created only once.
     */
    public static NotifierHub getInstance() {
        return InstanceHolder.INSTANCE;
    }
    
    public void notifyDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms) {
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.onDeviceAlarm(device, alarms);
        }
    }
    
    public void notifyAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attrs) {
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.onAttributeChange(device, attrs);
        }
    }
    
    public void notifyOnlineStatus(uSDKDevice device, uSDKDeviceStatusConst deviceStatus, int errNo) {
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.onOnlineStatusChange(device, deviceStatus, errNo);
        }
    }

    protected void notifySubDeviceListChange(uSDKDevice mainDevice, ArrayList<uSDKDevice> subDeviceList) {
        // Returns before logging, so notifiers never receive a null or empty sub-device list.
        if (subDeviceList == null || subDeviceList.isEmpty()) {
            return;
        }
        uSDKLogger.i("notifySubDevListChange---" + subDeviceList.size());
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.onSubDeviceListChange(mainDevice, subDeviceList);
        }
    }
    
    public void notifyDeviceAdded(ArrayList<uSDKDevice> devices) {
        ArrayList<uSDKDeviceTypeConst> interestedTypes = uSDKDeviceManager.getSingleInstance().getInterestedDeviceTypes();
        // Example: devices of types A and B with only A interested passes on just the A devices.
        // If nothing matches, or filterByType returns null, an error is logged and nothing is
        // sent.
        ArrayList<uSDKDevice> filterDevices = DeviceAndPairUtils.filterByType(devices, interestedTypes);
        if (filterDevices == null || filterDevices.isEmpty()) {
            uSDKLogger.e("try to notify device add,but no suitable devices for %s", interestedTypes);
            return;
        }
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.onDevicesAdd(filterDevices);
        }
    }
    
    public void notifyDeviceRemoved(ArrayList<uSDKDevice> devices,uSDKDeviceTypeConst ...excludeTypes) {
        ArrayList<uSDKDeviceTypeConst> interestedTypes = uSDKDeviceManager.getSingleInstance().getInterestedDeviceTypes();
        // Uses the same interested-type filtering and empty-result handling as additions.
        ArrayList<uSDKDevice> filterDevices = DeviceAndPairUtils.filterByType(devices, interestedTypes);
        if (filterDevices == null || filterDevices.isEmpty()) {
            uSDKLogger.e("try to notify device remove,but no suitable devices for %s", interestedTypes);
            return;
        }
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.onDevicesRemove(filterDevices);
        }
    }
    
    public void notifyBaseInfoChange(List<uSDKDevice> devices) {
        // A null or empty list is logged as an error and not broadcast.
        if (devices == null || devices.isEmpty()) {
            uSDKLogger.e("try to notify device base info change,but device list is:%s ", devices);
            return;
        }
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.onBaseInfoChange(devices);
        }
    }
    
    /**
     * The token is passed on to each notifier along with devId.
     */
    public void notifyDeviceBound(String token, String devId) {
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.onDeviceBind(token, devId);
        }
    }
    
    public void notifyDeviceUnbound(String token, String devId) {
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.onDeviceUnbind(token, devId);
        }
    }
    
    public void notifySessionException(String token) {
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.onSessionException(token);
        }
    }
    
    public void notifyBusinessMessage(String msg) {
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.onBusinessMessage(msg);
        }
    }
    
    public void notifyCloudState(uSDKCloudConnectionState cloudState) {
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.onCloudStateChange(cloudState);
        }
    }
    
    public void shutdown() {
        // Each notifier is released before the list is cleared, so a notifier added twice is
        // released twice.
        for (IDeviceEventNotifier notifier : notifiers) {
            notifier.release();
        }
        // After clearing, broadcasts reach no one until addNotifier is called again.
        notifiers.clear();
    }
    
    private static class InstanceHolder {
        static final NotifierHub INSTANCE = new NotifierHub();
    }
}
