/*
 * Moves each device and SDK event off the calling thread by posting it to the shared TaskExecutor,
 * then delivers it to whichever listener is registered when the task runs. Per-device events
 * (alarms, attributes, online status, base info, sub-device lists) go to the device's own
 * listener. Device add and remove, bind and unbind, and cloud-state events go to the device
 * manager's listener. Session exceptions and business messages go to the SDK manager's listener.
 * When the target listener is absent, the event is logged and discarded rather than kept for
 * later.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.usdk.api.interfaces.IDeviceEventNotifier;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventDispatcher implements IDeviceEventNotifier {

    @Override
    public void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms){
        // The lambda captures the alarm list by reference, so if the caller changes that list
        // before the task runs, the listener sees the changed list.
        TaskExecutor.getInstance().post(() -> dispatchAlarm(device, alarms));
    }

    /**
     * The raw List parameter means element types are not checked here, and the listener receives
     * the same list object that was posted.
     */
    private static void dispatchAlarm(uSDKDevice device, List alarms) {
        // The listener is looked up when the task runs, not when the event is posted, so a
        // listener registered in between still receives the event.
        if (device.getDeviceListener() != null) {
            uSDKLogger.d("notify device alarm msg,device is:" + device.toString());
            device.getDeviceListener().onDeviceAlarm(device, alarms);
        } else {
            // Per-device events without a listener are logged at warn level with the device and
            // sub-device IDs, while the manager-level events below only log at debug.
            uSDKLogger.w("device <%s-%s> listener not register, so give up this alarm msg", device.getDeviceId(), device.getSubDeviceId());
        }
    }

    @Override
    public void onAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attrs){
        TaskExecutor.getInstance().post(() -> dispatchAttributeChange(device, attrs));
    }

    private static void dispatchAttributeChange(uSDKDevice device, List attrs) {
        if (device.getDeviceListener() != null) {
            uSDKLogger.d("notify device attr change msg,device is:" + device.toString());
            device.getDeviceListener().onDeviceAttributeChange(device, attrs);
        } else {
            uSDKLogger.w("device <%s-%s> listener not register, so give up this device attr change msg", device.getDeviceId(), device.getSubDeviceId());
        }
    }

    @Override
    public void onOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst deviceStatus,int errNo){
        TaskExecutor.getInstance().post(()->dispatchOnlineStatus(device, deviceStatus, errNo));
    }

    private static void dispatchOnlineStatus(uSDKDevice device, uSDKDeviceStatusConst deviceStatus, int errNo) {
        // Uses the same run-time lookup as alarms; deviceStatus and errNo are passed through
        // unchanged.
        if (device.getDeviceListener() != null) {
            uSDKLogger.d("notify device online status change msg,device is:" + device.toString());
            device.getDeviceListener().onDeviceOnlineStatusChange(device, deviceStatus, errNo);
        } else {
            uSDKLogger.w("device <%s> listener not register, so give up this device online status change msg", device.toString());
        }
    }

    @Override
    public void onDevicesAdd(List<uSDKDevice> devices) {
        TaskExecutor.getInstance().post(() -> dispatchDevicesAdded(devices));
    }

    private static void dispatchDevicesAdded(List devices) {
        // Returns early when the device manager has no listener, so the added devices are dropped
        // rather than queued.
        if (uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null) {
            uSDKLogger.d("DeviceManagerListener not register,so give up this devices add message");
            return;
        }
        uSDKLogger.d("notify devices add message %s", devices);
        uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDevicesAdd(devices);
    }

    @Override
    public void onDevicesRemove(List<uSDKDevice> devices) {
        TaskExecutor.getInstance().post(() -> dispatchDevicesRemoved(devices));
    }

    private static void dispatchDevicesRemoved(List devices) {
        // Removals are dropped in the same way when no manager listener is registered.
        if (uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null) {
            uSDKLogger.d("DeviceManagerListener not register,so give up this devices remove message");
            return;
        }
        uSDKLogger.d("notify devices remove message %s", devices);
        uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDevicesRemove(devices);
    }

    @Override
    public void onDeviceBind(String token, String devId){
        // Only devId is forwarded; the token argument reaches no listener.
        TaskExecutor.getInstance().post(() -> dispatchDeviceBound(devId));
    }

    private static void dispatchDeviceBound(String devId) {
        if (uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null) {
            uSDKLogger.d("DeviceManagerListener not register,so give up this devices binded message");
            return;
        }
        uSDKLogger.d("notify device binded message," + "devId is : " + devId);
        uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDeviceBind(devId);
    }

    @Override
    public void onDeviceUnbind(String token, String devId){
        // As with binding, the token is not passed on; the listener receives only devId.
        TaskExecutor.getInstance().post(() -> dispatchDeviceUnbound(devId));
    }

    private static void dispatchDeviceUnbound(String devId) {
        if (uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null) {
            uSDKLogger.d("DeviceManagerListener not register,so give up this devices unbinded message");
            return;
        }
        uSDKLogger.d("notify device unbinded message," + "devId is : " + devId);
        uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDeviceUnBind(devId);
    }

    @Override
    public void onSessionException(String token){
        TaskExecutor.getInstance().post(()->dispatchSessionException(token));
    }

    private static void dispatchSessionException(String token) {
        // Session-level events go to uSDKManager's listener, not to the device manager's listener.
        if (uSDKManager.getSingleInstance().getManagerListener() == null) {
            uSDKLogger.d("SDKManagerListener not register,so give up this session exception message");
            return;
        }
        uSDKLogger.d("notify session exception message,token is:" + token);
        uSDKManager.getSingleInstance().getManagerListener().onSessionException(token);
    }

    @Override
    public void onBusinessMessage(String msg){
        TaskExecutor.getInstance().post(()->dispatchBusinessMessage(msg));
    }

    private static void dispatchBusinessMessage(String msg) {
        // Business messages also go to uSDKManager's listener and are dropped when none is
        // registered.
        if (uSDKManager.getSingleInstance().getManagerListener() == null) {
            uSDKLogger.d("SDKManagerListener not register,so give up this business message");
            return;
        }
        uSDKLogger.d("notify business message,message is:" + msg);
        uSDKManager.getSingleInstance().getManagerListener().onBusinessMessage(msg);
    }

    @Override
    public void onCloudStateChange(uSDKCloudConnectionState cloudState){
        TaskExecutor.getInstance().post(()-> dispatchCloudState(cloudState));
    }

    private static void dispatchCloudState(uSDKCloudConnectionState cloudState) {
        // Cloud connection state goes to the device manager's listener, not to uSDKManager's.
        if (uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null) {
            uSDKLogger.d("DeviceManagerListener not register,so give up  cloud state message");
            return;
        }
        uSDKLogger.d("notify cloud state,state is:" + cloudState);
        uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onCloudConnectionStateChange(cloudState);
    }

    @Override
    public void onBaseInfoChange(List<uSDKDevice> devices){
        TaskExecutor.getInstance().post(()->dispatchBaseInfoChange(devices));
    }

    private static void dispatchBaseInfoChange(List devices) {
        // Each device is handled on its own: a device without a listener is logged and skipped,
        // and the remaining devices are still notified.
        for (uSDKDevice device : ((List<uSDKDevice>) devices)) {
            if (device.getDeviceListener() != null) {
                uSDKLogger.d("notify base info changes ,device is:" + device.toString());
                device.getDeviceListener().onDeviceBaseInfoChange(device);
            } else {
                uSDKLogger.w("device <%s> listener not register, so give up this device base info msg", device.getDeviceId());
            }
        }
    }

    @Override
    public void release() {
        // cancelAll is called on the same shared TaskExecutor instance that every post in this
        // class uses, not on an executor of its own.
        TaskExecutor.getInstance().cancelAll();
    }

    @Override
    public void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> devicesList) {
        TaskExecutor.getInstance().post(()->dispatchSubDeviceListChange(device,devicesList));
    }

    private static void dispatchSubDeviceListChange(uSDKDevice device, ArrayList subDeviceList) {
        // The sub-device list is delivered to the parent device's listener, not to the listeners
        // of the sub-devices.
        if (device.getDeviceListener() != null) {
            uSDKLogger.d("notify device sub dev list change,device is:" + device.toString());
            device.getDeviceListener().onSubDeviceListChange(device, subDeviceList);
        } else {
            uSDKLogger.w("device <%s> listener not register, so give up this device sub dev list change.", device.getDeviceId());
        }
    }
}
