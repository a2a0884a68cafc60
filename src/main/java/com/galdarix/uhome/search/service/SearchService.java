/*
 * Keeps the local device search running in step with the network state and mirrors locally
 * reported devices to a list of ControlListener objects. startService, stopService and network
 * events call searchManager.startSearch or stopSearch on an AsyncExecutor. Those calls go through
 * synchronized methods that check the running flag, which setRunning also copies into
 * LocalSearchState. Device reports of type "local" arrive through the SearchBase overrides; they
 * update deviceMap, retain or release the device in DeviceManager and are passed on to every
 * listener. register must be called before network changes reach handleConnectStatus.
 */
package com.galdarix.uhome.search.service;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.ping.NetworkMonitor;
import com.galdarix.library.common.ping.NetworkObserver;
import com.galdarix.library.common.ping.NetworkStatus;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.search.device.ControlListener;
import com.galdarix.uhome.search.notifier.SearchManager;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceManager;
import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.service.LocalSearchState;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SearchService extends SearchBase {
    /**
     * The copy-on-write list lets listeners be added or removed while a notify loop runs; each
     * loop iterates over a snapshot.
     */
    private final List<ControlListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by devId. An entry is stored right after retainDevice, and releaseDevice is called
     * only when a delete removes that entry.
     */
    private ConcurrentHashMap<String, DeviceInfo> deviceMap = new ConcurrentHashMap<>();
    /**
     * Becomes true only when startSearch returns 0, and false only when stopSearch returns 0.
     * setRunning is its only writer.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Compared with the incoming network id for type 1 events while running; a different id
     * triggers a restart.
     */
    private String lastNetworkId = NetworkUtils.getNetworkId(ServiceConfig.getInstance().getContext());
    /**
     * Kept in a field so that register and unregister pass the same observer object.
     */
    private NetworkObserver networkListener = this::handleConnectStatus;

    private SearchService() {
    }

    private static class Holder {
        private static SearchService instance = new SearchService();
    }

    //获取SearchService单例
    public static SearchService getInstance() {
        return Holder.instance;
    }

    //处理ConnectStatus
    private void handleConnectStatus(NetworkStatus connectStatus) {
        // Precedence: restart-required first, then disconnected, then the type. Type 0 stops the
        // search, type 1 starts it or restarts it on a new network id, type 9 restarts it, and any
        // other type leaves the search alone.
        if (connectStatus.isRestartRequired()) {
            restartNativeSearch();
        } else if (!connectStatus.isConnected()) {
            stopNativeAsync(null);
        } else {
            switch (connectStatus.getType()) {
                case 0:
                    stopNativeAsync(null);
                    break;
                case 1:
                    uSDKLogger.d("mLastNetworkId <%s>", NetworkUtils.getNetworkId(ServiceConfig.getInstance().getContext()));
                    if (isRunning()) {
                        if (!TextUtils.equals(lastNetworkId, connectStatus.getNetworkId())) {
                            restartNativeSearch();
                        }
                    } else {
                        startNativeAsync(null);
                    }
                    break;
                case 9:
                    restartNativeSearch();
                    break;
            }
        }
        // Every branch reaches this line. Example: running on id "A", a type 1 event with id "B"
        // restarts the search, and "B" becomes the id for the next comparison.
        lastNetworkId = connectStatus.getNetworkId();
    }

    //处理删除本地设备
    @Override
    protected void onControlDeviceDelete(String type, String devId, int errorCode) {
        // Only "local" reports, compared case-insensitively, are handled. The listener notice and
        // releaseDevice happen only if an entry was actually removed, so a repeated delete for the
        // same devId is logged and ignored.
        if ("local".equalsIgnoreCase(type)) {
            if (null == devId) {
                uSDKLogger.e("handleControlDeviceDel with null deviceId");
            } else {
                DeviceInfo dev = deviceMap.remove(devId);
                if (null == dev) {
                    uSDKLogger.d("SEARCH", "SCK", "device %s not found ,so ignore notifyDeviceDelete", devId);
                } else {
                    notifyDeviceDeleted(dev, errorCode);
                    DeviceManager.getInstance().releaseDevice(devId);
                }
            }
        }
    }

    //处理更新本地设备
    @Override
    protected void notifyControlDeviceUpdate(String type, DeviceInfo deviceInfo) {
        if ("local".equalsIgnoreCase(type)) {
            // The first report for a devId retains the device, stores it and sends an add event.
            // Later reports send an update event but leave the stored object as it was, so
            // getDevice keeps returning the first DeviceInfo.
            DeviceInfo dev = deviceMap.get(deviceInfo.getDevId());
            if (null == dev) {
                DeviceManager.getInstance().retainDevice(deviceInfo.getDevId());
                deviceMap.put(deviceInfo.getDevId(), deviceInfo);
                notifyDeviceAdded(deviceInfo);
            } else {
                notifyDeviceChanged(deviceInfo);
            }
        }
    }

    //把设备删除的状态告诉每一个回调接口
    private void notifyDeviceDeleted(DeviceInfo deviceInfo, int errorCode) {
        uSDKLogger.d("SEARCH", "SCK", "sendDeviceDel deviceInfo =  " + deviceInfo);
        // Listeners are called on the thread that delivered the report, one after another in
        // registration order.
        for (ControlListener listener : listeners) {
            listener.onDeviceRemoved(deviceInfo, errorCode);
        }
    }

    //把设备添加的状态告诉每一个回调接口
    private void notifyDeviceAdded(DeviceInfo deviceInfo) {
        uSDKLogger.d("SEARCH", "SCK", "sendDeviceAdd deviceInfo =  " + deviceInfo);
        for (ControlListener listener : listeners) {
            listener.onDeviceAdded(deviceInfo);
        }
    }

    //同上
    private void notifyDeviceChanged(DeviceInfo deviceInfo) {
        uSDKLogger.d("SEARCH", "SCK", "sendDeviceAdd deviceInfo =  " + deviceInfo);
        for (ControlListener listener : listeners) {
            listener.onDeviceUpdated(deviceInfo);
        }
    }

    //添加回调
    public void addListener(ControlListener listener) {
        // Duplicates are allowed; a listener added twice receives each event twice, and one
        // removeListener call drops only one copy.
        listeners.add(listener);
    }

    //移除回调
    public void removeListener(ControlListener listener) {
        listeners.remove(listener);
    }

    //开始连接服务
    public void startService(ICallback<Void> callback) {
        Context mContext = ServiceConfig.getInstance().getContext();
        // A null Context means init has not run. The failure is reported at once on the calling
        // thread, and no search is started.
        if (null != mContext) {
            startNativeAsync(callback);
        } else {
            uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService please call init before startService ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_NOT_CALL_INIT.toError());
        }
    }

    //异步开始查找设备
    private void startNativeAsync(final ICallback<Void> callback) {
        // Network events pass a null callback; in that case the result is only logged.
        new AsyncExecutor<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryStartNativeSearch();
            }

            @Override
            protected void onPostExecute(ErrorConst ret) {
                if (null == callback) {
                    uSDKLogger.i("SEARCH", "SCK", "startService callback is null,so give up this callback.");
                } else {
                    if (ErrorConst.RET_USDK_OK == ret) {
                        CallbackUtils.successCallback(callback, (Void) null);
                    } else {
                        CallbackUtils.failureCallback(callback, ret.toError());
                    }
                }
            }
        }.execute();
    }

    //尝试启动本地搜索
    private synchronized ErrorConst tryStartNativeSearch() {
        ErrorConst ec;
        // Already running returns OK without calling startSearch again. This method and
        // tryStopNativeSearch share the instance lock, so a start and a stop never overlap.
        if (isRunning()) {
            uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStartNativeSearch already running");
            ec = ErrorConst.RET_USDK_OK;
        } else {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                uSDKLogger.e("SEARCH", "SCK", "tryStartNativeSearch error, this thread is UI Thread!");
                ec = ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
            } else {
                uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStartNativeSearch");
                // A non-zero return leaves running false and is turned into the returned
                // ErrorConst via getErrorConstById.
                int ret = searchManager.startSearch(1);
                setRunning(0 == ret);
                uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStartNativeSearch  ret %d.", ret);
                ec = ErrorConst.getErrorConstById(ret);
            }
        }
        return ec;
    }

    //停止连接服务
    public void stopService(ICallback<Void> callback) {
        Context mContext = ServiceConfig.getInstance().getContext();
        // With no Context or no running search, success is reported at once on the calling thread
        // and deviceMap is left as it is.
        if (mContext == null || !isRunning()) {
            CallbackUtils.successCallback(callback, (Void) null);
            uSDKLogger.d("SEARCH", "SCK", "stopService service not running");
        } else {
            stopNativeAsync(callback);
        }
    }

    //异步停止查找设备
    private void stopNativeAsync(final ICallback<Void> callback) {
        new AsyncExecutor<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryStopNativeSearch();
            }

            @Override
            protected void onPostExecute(ErrorConst ret) {
                // On a failed stop, deviceMap and the devices' DeviceManager retention are left
                // unchanged.
                if (ErrorConst.RET_USDK_OK == ret) {
                    // The keys are copied first, because each postDeviceDelete may remove entries
                    // from deviceMap. The deletes go through SearchManager rather than deviceMap,
                    // so listeners get onDeviceRemoved with error code 65537.
                    ArrayList<String> devIdList = new ArrayList<>(deviceMap.keySet());
                    for (String devId : devIdList) {
                        uSDKLogger.d("SEARCH", "SCK", "stopNativeService mDeviceMap remove devId: " + devId);
                        SearchManager.getInstance().postDeviceDelete("local", devId, 65537);
                    }
                    CallbackUtils.successCallback(callback, (Void) null);
                } else {
                    CallbackUtils.failureCallback(callback, ret.toError());
                }
            }
        }.execute();
    }

    //尝试停止本地搜索
    private synchronized ErrorConst tryStopNativeSearch() {
        ErrorConst ec;
        if (!isRunning()) {
            uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStopNativeSearch already not running");
            ec = ErrorConst.RET_USDK_OK;
        } else {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                uSDKLogger.e("SEARCH", "SCK", "tryStopNativeSearch error, this thread is UI Thread!");
                ec = ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
            } else {
                uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStopNativeSearch");
                int ret = searchManager.stopSearch(1);
                uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStopNativeSearch ret %d.", ret);
                // A non-zero result keeps running true, so a later stop tries stopSearch again.
                setRunning(0 != ret);
                ec = ErrorConst.getErrorConstById(ret);
            }
        }
        return ec;
    }

    //停止后重新启动本地搜索
    private void restartNativeSearch() {
        // The start is chained in the stop callback so that it runs only after the stop finishes.
        // It runs on failure too; in that case running may still be true, and tryStartNativeSearch
        // then returns OK without searching again.
        stopNativeAsync(new ICallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                startNativeAsync(null);
            }

            @Override
            public void onFailure(uSDKError error) {
                startNativeAsync(null);
            }
        });
    }

    //是否运行中
    private boolean isRunning() {
        return running.get();
    }

    //设置运行状态
    private void setRunning(boolean running) {
        // Both flags are written together so that LocalSearchState always matches this service's
        // state.
        this.running.set(running);
        LocalSearchState.getInstance().setActive(running);
    }

    //通过设备id获取设备信息
    public DeviceInfo getDevice(String devId) {
        DeviceInfo ret = null;
        // A null or empty id returns null. Otherwise a direct key lookup is tried first, then a
        // scan for any stored DeviceInfo whose getDevId equals the id.
        if (TextUtils.isEmpty(devId)) {
            return ret;
        }

        ret = deviceMap.get(devId);
        if (ret == null) {
            for (DeviceInfo device : deviceMap.values()) {
                if (devId.equals(device.getDevId())) {
                    ret = device;
                    break;
                }
            }
        }
        return ret;
    }

    //获取设备列表
    public ArrayList<DeviceInfo> getDevices(ArrayList<DeviceStatusInfo> deviceTypes) {
        ArrayList<DeviceInfo> deviceInfos = new ArrayList<>();
        // A null list or one containing ALL_TYPE returns every device. Otherwise only devices
        // whose type is in the list are returned, so an empty list gives an empty result. The
        // result is always a new list.
        if (deviceTypes == null || deviceTypes.contains(DeviceStatusInfo.ALL_TYPE)) {
            deviceInfos.addAll(deviceMap.values());
        } else {
            for (DeviceInfo deviceInfo : deviceMap.values()) {
                if (deviceInfo != null && deviceInfo.getDeviceType() != null && deviceTypes.contains(deviceInfo.getDeviceType())) {
                    deviceInfos.add(deviceInfo);
                }
            }
        }
        return deviceInfos;
    }

    public void register() {
        // Registers networkListener with NetworkMonitor; until this is called, handleConnectStatus
        // receives no network events.
        NetworkMonitor.getInstance().register(ServiceConfig.getInstance().getContext(), networkListener);
    }

    public void unregister() {
        // Uses the same observer object that register passed, so NetworkMonitor can match it.
        NetworkMonitor.getInstance().unregister(ServiceConfig.getInstance().getContext(), networkListener);
    }
}
