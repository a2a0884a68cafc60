/*
 * Fans cloud events out to every registered CloudNotifier through one shared instance. A handler
 * calls a public on-method, which wraps the matching private notify-method in a lambda and passes
 * it to dispatchToMainThread inherited from NotifyDispatcher. That notify-method then loops over
 * the notifier list and calls the same callback on each notifier. Listeners must be added with
 * addNotifier before an event is dispatched to receive it.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.uhome.usdk.base.notify.NotifyDispatcher;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 云端通知分发类
 * 使用单例实现
 */
public class CloudNotifyDispatcher extends NotifyDispatcher {

    /**
     * CopyOnWriteArrayList lets addNotifier run on any thread while a loop iterates a snapshot. A
     * notifier added mid-loop causes no ConcurrentModificationException and does not receive that
     * pass. Duplicates are kept, so adding one notifier twice delivers each event to it twice.
     */
    private List<CloudNotifier> notifiers = new CopyOnWriteArrayList<>();

    /**
     * 获取单例对象
     *
     * @return CloudNotifyDispatcher
     */
    public static CloudNotifyDispatcher getInstance() {
        // Holder is initialized on first access. The instance is therefore created lazily, and JVM
        // class initialization makes that creation happen once across threads.
        return Holder.INSTANCE;
    }

    /**
     * 单例类使用static方式实现
     */
    private static class Holder {
        /**
         * 类加载的时候才会初始化
         */
        private static CloudNotifyDispatcher INSTANCE = new CloudNotifyDispatcher();
    }

    /**
     * Private so that outside code obtains the dispatcher through getInstance.
     */
    private CloudNotifyDispatcher() {
    }

    /**
     * 添加通知接口
     * @param notifier 通知接口
     */
    public void addNotifier(CloudNotifier notifier) {
        // A null notifier is skipped here, which keeps the notify loops free of null checks.
        if (null != notifier) {
            notifiers.add(notifier);
        }
    }

    public void onCloudState(String state, int errNo) {
        // The lambda captures the arguments, so the callbacks receive the values passed to this
        // call whenever the dispatched task runs.
        dispatchToMainThread(() -> notifyCloudState(state, errNo));
    }

    private void notifyCloudState(String state, int errNo) {
        // Notifiers are called in the order they were added. An exception thrown by one stops the
        // loop, so the notifiers after it miss that event.
        for (CloudNotifier notifier : notifiers) {
            notifier.onCloudState(state, errNo);
        }
    }

    public void onCloudInfo(String info) {
        dispatchToMainThread(() -> notifyCloudInfo(info));
    }

    private void notifyCloudInfo(String info) {
        for (CloudNotifier notifier : notifiers) {
            notifier.onCloudInfo(info);
        }
    }

    /**
     * DeviceBindHandler calls this with the token, device id and type id of a bind notification.
     */
    public void onDeviceBind(String token, String devId, String typeId) {
        dispatchToMainThread(() -> notifyDeviceBind(token, devId, typeId));
    }

    private void notifyDeviceBind(String token, String devId, String typeId) {
        for (CloudNotifier notifier : notifiers) {
            notifier.onDeviceBind(token, devId, typeId);
        }
    }

    public void onDeviceUnbind(String token, String devId) {
        dispatchToMainThread(() -> notifyDeviceUnbind(token, devId));
    }

    private void notifyDeviceUnbind(String token, String devId) {
        for (CloudNotifier notifier : notifiers) {
            notifier.onDeviceUnbind(token, devId);
        }
    }

    public void onInvalidToken(String token) {
        dispatchToMainThread(() -> notifyInvalidToken(token));
    }

    private void notifyInvalidToken(String token) {
        for (CloudNotifier notifier : notifiers) {
            notifier.onInvalidToken(token);
        }
    }

    /**
     * DeviceAddHandler calls this only for notifications whose module equals cloud, ignoring case.
     */
    public void onDeviceAdded(String deviceId, int onLine, String uplusId) {
        dispatchToMainThread(() -> notifyDeviceAdded(deviceId, onLine, uplusId));
    }

    private void notifyDeviceAdded(String deviceId, int onLine, String uplusId) {
        for (CloudNotifier notifier : notifiers) {
            notifier.onDeviceAdded(deviceId, onLine, uplusId);
        }
    }

    /**
     * DeviceDelHandler calls this only when the module is exactly cloud, compared
     * case-sensitively.
     */
    public void onDeviceDeleted(String deviceId, int errNo, int reason) {
        dispatchToMainThread(() -> notifyDeviceDeleted(deviceId, errNo, reason));
    }

    private void notifyDeviceDeleted(String deviceId, int errNo, int reason) {
        for (CloudNotifier notifier : notifiers) {
            notifier.onDeviceDeleted(deviceId, errNo, reason);
        }
    }

    public void onTraceCallback(String traceId, String bid, String bName, String sys, int code) {
        dispatchToMainThread(() -> notifyTraceCallback(traceId, bid, bName, sys, code));
    }

    private void notifyTraceCallback(String traceId, String bid, String bName, String sys, int code) {
        for (CloudNotifier notifier : notifiers) {
            notifier.onTraceCallback(traceId, bid, bName, sys, code);
        }
    }

    /**
     * The id is named resId here but rscId in CloudNotifier. ResourceConnectStateHandler fills it
     * from the notification's transId, and it is passed on unchanged.
     */
    public void onResourceConnectState(long handle, String resId, int status) {
        dispatchToMainThread(() -> notifyResourceConnectState(handle, resId, status));
    }

    private void notifyResourceConnectState(long handle, String resId, int status) {
        for (CloudNotifier notifier : notifiers) {
            notifier.onResourceConnectState(handle, resId, status);
        }
    }

    public void onResourceData(long handle, String resName, String data) {
        dispatchToMainThread(() -> notifyResourceData(handle, resName, data));
    }

    private void notifyResourceData(long handle, String resName, String data) {
        for (CloudNotifier notifier : notifiers) {
            notifier.onResourceData(handle, resName, data);
        }
    }

    public void onResourceEvent(long handle, int event) {
        dispatchToMainThread(() -> notifyResourceEvent(handle, event));
    }

    private void notifyResourceEvent(long handle, int event) {
        for (CloudNotifier notifier : notifiers) {
            notifier.onResourceEvent(handle, event);
        }
    }

    /**
     * BoardFotaStatusHandler calls this with the device id, error number and status of a board
     * FOTA notification.
     */
    public void onFotaStatus(String deviceId, int errNum, int status) {
        dispatchToMainThread(() -> notifyFotaStatus(deviceId, errNum, status));
    }

    private void notifyFotaStatus(String deviceId, int errNum, int status) {
        for (CloudNotifier notifier : notifiers) {
            notifier.onFotaStatus(deviceId, errNum, status);
        }
    }
}
