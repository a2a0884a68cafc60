/*
 * Waits for devices that are added asynchronously, locally or through the cloud, and gives each
 * waiter a uSDKDevice or an error. A waiter is stored in localWaitMap or remoteWaitMap under its
 * device id. Search-listener events complete local waits, and cloud bind or add notifications
 * complete remote waits, matching the id exactly or by suffix. A completed wait then polls
 * uSDKDeviceManager in the background until the device shows the expected net type or the wait's
 * Timeout ends. An entry that expires in its map fails with a timeout, and both listeners are
 * registered when the singleton is created.
 */
package com.galdarix.uhome.usdk.support;

import androidx.annotation.NonNull;

import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.api.CloudClient;
import com.galdarix.uhome.control.cloud.notify.CloudNotifierAdapter;
import com.galdarix.uhome.control.cloud.notify.CloudNotifyDispatcher;
import com.galdarix.uhome.search.device.ControlListener;
import com.galdarix.uhome.search.device.SearchManager;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.RetryTask;
import com.galdarix.uhome.usdk.timeout.Timeout;

import java.util.Set;

// 云端可以异步添加设备，APP需要等待新添加的设备，该类就是来等待和查找新云端设备
public class NewDeviceFinder {

    /**
     * Lazy holder: the instance, and with it both listeners, is created on the first call.
     */
    public static NewDeviceFinder getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static NewDeviceFinder instance = new NewDeviceFinder();
    }

    /**
     * The wait maps are field initializers, so they already exist when these listeners are
     * registered and start firing.
     */
    protected NewDeviceFinder() {
        registerCloudListener();
        registerNewDeviceListener();
    }

    // 1、同步线程，查找某个设备（超时时间为一个Timeout接口）
    // 2、该函数会阻塞线程
    public uSDKDevice findDeviceSync(@NonNull String deviceId, Timeout timeout, uSDKDeviceNetTypeConst netType) {
        uSDKDevice device = null;
        while (true) {
            device = getDeviceOfType(deviceId, netType);
            if (device != null) {
                break;
            }
            if (timeout.isTimeout()) {
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                uSDKLogger.d("findDeviceWithNetTypeSync get excp %s", ex);
                Thread.currentThread().interrupt();
            }
        }
        return device;
    }

    // 异步线程，查找某个设备（超时时间为一个Timeout接口）
    // 附上回调，当设备获取成功时，通过回调返回查找到的设备
    public void findDevice(@NonNull String devId, Timeout timeout, ICallback<uSDKDevice> callback) {
        // No wait map is used here: polling starts at once and only succeeds if the device is
        // known with a local connection before the timeout.
        findDeviceAsync(devId, timeout, uSDKDeviceNetTypeConst.NET_LOCAL, callback);
    }

    public void findDeviceLocalEase(@NonNull String devId, Timeout timeout, ICallback<uSDKDevice> callback) {
        // The wait is registered before the device check, so a device added between the two steps
        // is still caught by the search listener.
        localWaitMap.putWithTimeout(devId,
                new WaitInfo(devId, uSDKDeviceNetTypeConst.NET_LOCAL, timeout, callback), timeout);
        uSDKLogger.d("NewDeviceFind findDeviceLocalEase put device<%s> to wait map", devId);
        uSDKDevice device = getDeviceOfType(devId, uSDKDeviceNetTypeConst.NET_LOCAL);
        if (device != null) {
            // Removing the entry settles the race with the listener: only the side whose remove
            // returns the entry delivers. Here, onSuccess runs on the calling thread.
            WaitInfo info = localWaitMap.remove(devId);
            if (info != null) {
                uSDKLogger.d("NewDeviceFind findDeviceLocalEase direct gotDevice<%s> ", devId);
                info.callback.onSuccess(device);
            }
        }
    }

    public void findDeviceRemote(@NonNull String devId, final long timeout, boolean needRetryReq, ICallback<uSDKDevice> callback) {
        // timeout is in milliseconds, and the deadline is fixed when this Timeout is built, so
        // 10000 expires ten seconds after this call.
        startWaiting(devId, new Timeout() {
            long deadline = timeout + System.currentTimeMillis();
            @Override
            public boolean isTimeout() {
                return System.currentTimeMillis() > deadline;
            }
        }, callback);
        if (needRetryReq) {
            // The retry loop stops by itself once this wait has left remoteWaitMap.
            retryRequest(devId, timeout);
        }
    }

    // 取消对某个设备的等待
    public void cancelRemoteWait(String deviceId) {
        // Removing the entry stops its expiry watcher, so no timeout is reported for it. A wait
        // that is already being completed is not affected.
        remoteWaitMap.remove(deviceId);
    }

    // 取消对某个设备的等待
    public void cancelLocalWait(String deviceId) {
        localWaitMap.remove(deviceId);
    }


    // 等待中的设备信息
    private class WaitInfo {
        private String deviceId;
        private uSDKDeviceNetTypeConst netType;
        private Timeout timeout;
        private ICallback<uSDKDevice> callback;
        private WaitInfo(String deviceId, uSDKDeviceNetTypeConst netType, Timeout timeout, ICallback<uSDKDevice> callback) {
            this.deviceId = deviceId;
            this.netType = netType;
            this.timeout = timeout;
            this.callback = callback;
        }
    }

    /**
     * An expired remote wait fails with ERR_USDK_TIMEOUT, delivered through ExpiringMap on
     * TaskExecutor.
     */
    private ExpiringMap<String, WaitInfo> remoteWaitMap = new ExpiringMap<String, WaitInfo>() {
        @Override
        public void onEntryExpired(String devId, WaitInfo value) {
            value.callback.onFailure(uSDKErrorConst.ERR_USDK_TIMEOUT.toError());
            uSDKLogger.d("NewDeviceFind remote device<%s> timeout", devId);
        }
    };

    private ExpiringMap<String, WaitInfo> localWaitMap = new ExpiringMap<String, WaitInfo>() {
        @Override
        public void onEntryExpired(String key, WaitInfo value) {
            value.callback.onFailure(uSDKErrorConst.ERR_USDK_TIMEOUT.toError());
            uSDKLogger.d("NewDeviceFind local device<%s> timeout", key);
        }
    };

    // 按后缀匹配等待中的设备并将其从map中移除，可能返回null
    private WaitInfo findByPostfix(String deviceId, ExpiringMap<String, WaitInfo> map) {
        WaitInfo info = null;
        // The first key in iteration order that is a suffix of deviceId wins, compared
        // case-sensitively: a waiter on 1234 is matched by ABCD1234.
        for (String key : (Set<String>) map.keySet()) {
            if (deviceId.endsWith(key)) {
                info = map.remove(key);
                uSDKLogger.d("NewDeviceFind local device<%s> with postfix<%s>", deviceId, key);
                break;
            }
        }
        return info;
    }

    private void completeRemoteWait(String devId) {
        WaitInfo info = remoteWaitMap.remove(devId);
        if (info == null) {
            info = findByPostfix(devId, remoteWaitMap);
            if (info != null) {
                // The waiter is re-pointed at the full id, so the following lookup in
                // uSDKDeviceManager uses that id rather than the suffix.
                info.deviceId = devId;
            }
        }
        if (info != null)  {
            // Completion does not hand over a device directly. It starts a background poll that
            // still needs the device to appear with the waiter's net type.
            notifyWaiter(info);
        }
    }

    private void completeLocalWait(String devId) {
        WaitInfo info = localWaitMap.remove(devId);
        if (info == null) {
            info = findByPostfix(devId, localWaitMap);
            if (info != null) {
                info.deviceId = devId;
            }
        }
        if (info != null) {
            notifyWaiter(info);
        }
    }

    // 等待新发现的云端设备，超时时间为timeout，如果超时还没有发现设备，则通过callback回调失败
    private void waitForRemoteDevice(String deviceId, Timeout timeout, ICallback<uSDKDevice> callback) {
        remoteWaitMap.putWithTimeout(deviceId,
                new WaitInfo(deviceId, uSDKDeviceNetTypeConst.NET_REMOTE, timeout, callback), timeout);
        uSDKLogger.d("NewDeviceFind waitForNewRemoteDevice for device<%s>", deviceId);
        // An existing device with a remote connection is only logged. The wait is not completed
        // here.
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device != null) {
            if (device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)) {
                uSDKLogger.d("NewDeviceFind waitForNewRemoteDevice for device<%s> but it already with a old exist", deviceId);
            }
        }
    }

    private uSDKDevice getDeviceOfType(String deviceId, uSDKDeviceNetTypeConst netType) {
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        // A null netType accepts the device on any connection.
        if (netType != null && device != null && !device.isNetTypeContain(netType)) {
            device = null;
        }
        return device;
    }

    private void notifyWaiter(final WaitInfo info) {
        findDeviceAsync(info.deviceId, info.timeout, info.netType, info.callback);
    }

    private void findDeviceAsync(@NonNull final String deviceId, final Timeout timeout, final uSDKDeviceNetTypeConst netType, final ICallback<uSDKDevice> callback) {
        if (callback == null) {
            return;
        }
        // A wait that has already expired fails with ERR_USDK_TIMEOUT posted on TaskExecutor. A
        // poll that runs out in the background fails with ERR_USDK_DEVICE_NOT_FOUND instead.
        if (timeout.isTimeout()) {
            postFailure(uSDKErrorConst.ERR_USDK_TIMEOUT.toError(), callback);
            return;
        }

        AsyncExecutor<Void, uSDKDevice, uSDKDevice> executor = new AsyncExecutor<Void, uSDKDevice, uSDKDevice>(){

            @Override
            protected uSDKDevice doInBackground(Void... params) {
                return findDeviceSync(deviceId, timeout, netType);
            }

            @Override
            protected void onPostExecute(uSDKDevice device) {
                if (device == null) {
                    uSDKLogger.i("NewDeviceFind find device<%s> fail netType:%s", deviceId, netType);
                    callback.onFailure(uSDKErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
                } else {
                    uSDKLogger.d("NewDeviceFind find device<%s> success netType:%s", deviceId, netType);
                    callback.onSuccess(device);
                }
            }
        };

        executor.execute();
    }

    private static void invokeFailure(ICallback callback, uSDKError errorConst) {
        callback.onFailure(errorConst);
    }

    private void postFailure(uSDKError errorConst, ICallback<uSDKDevice> callback) {
        if (callback != null) {
            TaskExecutor.getInstance().execute( () -> invokeFailure(callback, errorConst));
        }
    }

    private void registerNewDeviceListener() {

        // Both additions and updates complete a local wait, so a change to a known device's info
        // also satisfies a waiter. Removals are ignored.
        SearchManager.getInstance().addSearchListener(new ControlListener() {
            @Override
            public void onDeviceAdded(DeviceInfo deviceInfo) {
                NewDeviceFinder.this.completeLocalWait(deviceInfo.getDevId());
            }
            @Override
            public void onDeviceRemoved(DeviceInfo deviceInfo, int reason) {
                uSDKLogger.d("nothing to do ~");
            }
            @Override
            public void onDeviceUpdated(DeviceInfo deviceInfo) {
                NewDeviceFinder.this.completeLocalWait(deviceInfo.getDevId());
            }
        });
    }

    private void registerCloudListener() {
        CloudNotifyDispatcher.getInstance().addNotifier(new CloudNotifierAdapter() {
            @Override
            public void onDeviceBind(String token, String devId, String typeId) {
                uSDKLogger.d("NewDeviceFind notifyDeviceBind devId = %s", devId);
                NewDeviceFinder.this.completeRemoteWait(devId);
            }
            @Override
            public void onDeviceAdded(final String deviceId, int onLine, String uplusId) {
                uSDKLogger.d("NewDeviceFind notifyCloudDeviceAdd devId = %s", deviceId);
                NewDeviceFinder.this.completeRemoteWait(deviceId);
            }
            @Override
            public void onDeviceDeleted(String deviceId, int errNo, int reason) {
                uSDKLogger.d("NewDeviceFind notifyCloudDeviceDel devId = %s", deviceId);
            }
        });
    }

    public void retryRequest(String devId, long timeout) {
        // Retries stop when less than retryThresholdMillis remains, when there is no cloud client,
        // or when the wait is gone from remoteWaitMap. Otherwise a device-info request is sent and
        // another attempt is queued. For example, a 12000 ms timeout keeps requesting until under
        // 5000 ms remains.
        RetryTask.Task<uSDKDevice> task = new RetryTask.Task<uSDKDevice>(timeout, retryThresholdMillis){

            @Override
            public void doRetry(long remaining) {
                if (remaining < retryThresholdMillis) {
                    finish();
                } else {
                    CloudClient user = uSDKDeviceManager.getSingleInstance().getCloudClient();
                    if (user == null) {
                        finish();
                        return;
                    }
                    if (!remoteWaitMap.containsKey(devId)) {
                        finish();
                    } else {
                        // 发起检查
                        user.getDeviceInfo(devId);
                        retryLater();
                    }
                }
            }

            @Override
            public void onFinished(CommonResult<uSDKDevice> result) {
                uSDKLogger.d("nothing to do ~ ");
            }
        };
        task.start();
    }

    private void startWaiting(@NonNull String devId, Timeout timeout, ICallback<uSDKDevice> callback) {
        waitForRemoteDevice(devId, timeout, callback);
    }

    /**
     * Passed to RetryTask.Task together with the timeout, and also used as the cutoff in doRetry.
     */
    private static final long retryThresholdMillis = 5000;
}
