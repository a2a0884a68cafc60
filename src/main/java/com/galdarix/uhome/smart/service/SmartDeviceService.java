/*
 * Runs the phone-as-device side: it starts and stops the native gateway, keeps the cache of added
 * devices and their listeners, and turns gateway callbacks into listener calls. Calls that wait
 * for a late answer (bind by token, bind window) store their callback under a request sn in
 * pendingCallbacks. The matching gateway notify or a scheduled timeout removes it, and whichever
 * comes first answers. The cache holds full gateway ids, while listeners are given ids with
 * devIdPrefix stripped. SmartLink keeps one callback and MAC at a time, fed by the Wi-Fi state and
 * result notifies.
 */
package com.galdarix.uhome.smart.service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.smart.api.BaseSmartRsp;
import com.galdarix.uhome.smart.api.SmartDevice;
import com.galdarix.uhome.smart.api.SmartDevicePair;
import com.galdarix.uhome.smart.api.SmartOpRsp;
import com.galdarix.uhome.smart.api.SmartReadRsp;
import com.galdarix.uhome.smart.api.SmartState;
import com.galdarix.uhome.smart.api.interfaces.DeviceListener2;
import com.galdarix.uhome.smart.api.interfaces.DeviceManagerListener;
import com.galdarix.uhome.smart.api.interfaces.IScanListener;
import com.galdarix.uhome.smart.notify.DeviceNotifier;
import com.galdarix.uhome.smart.notify.NotifyDispatcher;
import com.galdarix.uhome.smart.notify.WifiNotifier;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.smartdev.bind.SmartBindCallback;
import com.galdarix.uhome.smart.protocol.NameValuePair;
import com.galdarix.uhome.smart.protocol.ProtocolRegistry;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.TypedCallback;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.utils.DirectoryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Service behind SmartDeviceManager and SmartDevice: the phone acts as one or more devices. Calls
 * go to the native gateway through {@link SmartDeviceGateway}; the gateway's callbacks come back
 * through {@link NotifyDispatcher}, and requests from the uSDK side (from = 3) are answered through
 * {@link SmartDeviceNotifier}.
 */
public class SmartDeviceService implements DeviceNotifier, WifiNotifier {

    /**
     * The from value of requests sent by the uSDK's noumenon control.
     */
    private static final int FROM_USDK = 3;

    /**
     * The shared native gateway; every gateway call below goes through this one instance.
     */
    private SmartDeviceGateway gateway = SmartDeviceGateway.getInstance();
    /** The SmartLink run in progress: its callback and the phone-device's MAC. */
    private volatile SmartBindCallback smartLinkCallback;
    /**
     * Both are written before the gateway call in bindDeviceBySmartLink and read in the Wi-Fi
     * notifies; they are volatile because the writer and the readers are different call paths.
     */
    private volatile String smartLinkMac;

    /**
     * Keyed by the upper-case device id the gateway returned when the device was added.
     */
    private final Map<String, SmartDevice> devices = new ConcurrentHashMap<>();

    /**
     * Copy-on-write, so listeners can be added or removed while a notify loop iterates;
     * addDeviceManagerListener skips duplicates.
     */
    private final List<DeviceManagerListener> managerListeners = new CopyOnWriteArrayList<>();

    /**
     * Callbacks waiting for an answer of the gateway, keyed by the request sn.
     */
    private final Map<String, ErrorCallback> pendingCallbacks = new ConcurrentHashMap<>();

    /**
     * Source of request sns; incrementAndGet makes the first sn 1 and gives concurrent callers
     * distinct values.
     */
    private final AtomicInteger reqSn = new AtomicInteger(0);

    private IScanListener wifiScanListener;

    /**
     * Moves from UNSTART to STARTING to STARTED in init, and back to UNSTART after a failed init,
     * release or stop.
     */
    private volatile SmartState sdkState = SmartState.STATE_UNSTART;

    /**
     * The last status from onDeviceCloudState; it is 0 until the first such notify.
     */
    private volatile int cloudState;

    /**
     * The prefix taken from the last added device whose gateway id ended with its own id; it stays
     * null until then, and shortDevId strips it from every device's id.
     */
    private volatile String devIdPrefix;

    /**
     * The instance is built once, when getInstance first touches this holder class.
     */
    private static class ServiceHolder {
        private static SmartDeviceService instance = new SmartDeviceService();
    }

    public static SmartDeviceService getInstance() {
        return ServiceHolder.instance;
    }

    private SmartDeviceService() {
    }

    /** -------------------- 启动/停止 -----------------------*/
    public void init(Context context, String cloudUrl, int cloudPort, ErrorCallback cb) {
        // Protocols and notifier registrations come before initGateway, so callbacks the gateway
        // raises during start-up already reach this service.
        ProtocolRegistry.registerProtocols();
        NotifyDispatcher.getInstance().addNotifier(this);
        NotifyDispatcher.getInstance().addWifiNotifier(this);

        // STARTING covers the initGateway call; ret 0 then gives STARTED and anything else falls
        // back to UNSTART, and cb gets the same ret mapped through ErrorConst.
        sdkState = SmartState.STATE_STARTING;
        String path = DirectoryProvider.getSdkDir(context).getAbsolutePath();
        int ret = gateway.initGateway(cloudUrl, cloudPort, path, getHostMac(context));
        uSDKLogger.d("SmartDeviceService init <%s:%d> ret = %d", cloudUrl, cloudPort, ret);
        sdkState = ret == 0 ? SmartState.STATE_STARTED : SmartState.STATE_UNSTART;
        CallbackUtils.simpleCallback(cb, ErrorConst.getErrorConstById(ret));
    }

    /**
     * Returns null when there is no WifiManager or no connection info; the value goes to
     * initGateway as the host MAC.
     */
    private static String getHostMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * Releases the native gateway and empties the device cache; USmartDeviceManager.release calls
     * this.
     */
    public void release(ErrorCallback cb) {
        // Unlike stop, this also drops every cached device, so getDeviceById returns null until
        // devices are added again.
        int ret = gateway.release();
        devices.clear();
        sdkState = SmartState.STATE_UNSTART;
        CallbackUtils.simpleCallback(cb, ErrorConst.getErrorConstById(ret));
    }

    /**
     * 注销: releases the native gateway; the device cache stays.
     */
    public void stop(ErrorCallback cb) {
        int ret = gateway.release();
        sdkState = SmartState.STATE_UNSTART;
        CallbackUtils.simpleCallback(cb, ErrorConst.getErrorConstById(ret));
    }

    /**
     * Restarts the device gateway set up by init; USmartDeviceManager.restart calls this.
     */
    public void restart(ErrorCallback cb) {
        // On failure, sdkState is left as it was.
        int ret = gateway.restartDevGW();
        if (ret == 0) {
            sdkState = SmartState.STATE_STARTED;
        }
        CallbackUtils.simpleCallback(cb, ErrorConst.getErrorConstById(ret));
    }

    public SmartState getSdkState() {
        return sdkState;
    }

    public int getCloudState() {
        return cloudState;
    }

    public String getDevIdPrefix() {
        return devIdPrefix;
    }

    /** -------------------- 设备管理 -----------------------*/
    public void authorizeDevice(SmartDevice device, boolean isAuthDevice, TypedCallback<String> cb) {
        // authorizeDevice, registerDevice and bindDevice differ only in the gateway call
        // (random-prefix, plain or slave add), and all three finish in onDeviceAdded.
        String devId = gateway.addDeviceByRandomPrefix(device.getDevId(), device.getUplusId(), device.getSwVersion(),
                device.getHwVersion(), device.getKey(), isAuthDevice);
        onDeviceAdded(device, devId, cb);
    }

    public void registerDevice(SmartDevice device, TypedCallback<String> cb) {
        String devId = gateway.addDevice(device.getDevId(), device.getUplusId(), device.getSwVersion(),
                device.getHwVersion(), device.getSwType(), device.getHwType(), device.getKey());
        onDeviceAdded(device, devId, cb);
    }

    public void bindDevice(SmartDevice device, TypedCallback<String> cb) {
        String devId = gateway.addSlaveDevice(device.getDevId(), device.getUplusId(), device.getSwVersion(),
                device.getHwVersion(), device.getSwType(), device.getHwType(), device.getKey());
        onDeviceAdded(device, devId, cb);
    }

    /**
     * The gateway returns the id the device is known by, which is the given id behind a prefix.
     */
    private void onDeviceAdded(SmartDevice device, String devId, TypedCallback<String> cb) {
        uSDKLogger.d("SmartDeviceService add device <" + device.getDevId() + "> -> <" + devId + ">");
        // An empty id from the gateway means the add failed: cb gets ERR_INTERNAL with null data,
        // and the device is neither renamed nor cached.
        if (TextUtils.isEmpty(devId)) {
            typedCallback(cb, ErrorConst.ERR_INTERNAL, null);
            return;
        }
        String shortId = device.getDevId();
        // The caller's SmartDevice is changed in place to carry the gateway id.
        device.setDevId(devId);
        // Example: for a given id ABC123 and a gateway id XYZABC123, devIdPrefix becomes XYZ. If
        // the gateway id does not end with the given id, the previous prefix stays.
        if (!TextUtils.isEmpty(shortId) && device.getDevId().endsWith(shortId)) {
            devIdPrefix = device.getDevId().substring(0, device.getDevId().length() - shortId.length());
        }
        // getDeviceById upper-cases its argument, so this entry is found only when the gateway id
        // is already upper case.
        devices.put(device.getDevId(), device);
        final String addedId = device.getDevId();
        for (DeviceManagerListener listener : managerListeners) {
            // Each listener is called on TaskExecutor rather than this thread, with the id
            // captured at this point.
            TaskExecutor.getInstance().post(() -> listener.onDeviceAdded(addedId));
        }
        typedCallback(cb, ErrorConst.RET_USDK_OK, addedId);
    }

    public void unregisterDevice(String devId, TypedCallback<String> cb) {
        int ret = gateway.delDevice(devId);
        // The id is upper-cased to match the cache key; a null or empty id passes through
        // unchanged and removes nothing.
        final String removedId = TextUtils.isEmpty(devId) ? devId : devId.toUpperCase();
        // Listeners hear of a removal only when the gateway succeeded and the id was cached; cb
        // always gets the gateway result and the upper-cased id.
        if (ret == 0 && removedId != null && devices.remove(removedId) != null) {
            for (DeviceManagerListener listener : managerListeners) {
                TaskExecutor.getInstance().post(() -> listener.onDeviceRemoved(removedId));
            }
        }
        typedCallback(cb, ErrorConst.getErrorConstById(ret), removedId);
    }

    /**
     * Gives the device's bind QR code; the gateway answers at once, so timeout is not used.
     */
    public void getBindQRCode(SmartDevice device, double timeout, TypedCallback<String> cb) {
        // An empty or null code is reported as ERR_INTERNAL, and the code is still passed as data.
        String code = gateway.getBindQRCode(device.getDevId(), device.getUplusId());
        typedCallback(cb, TextUtils.isEmpty(code) ? ErrorConst.ERR_INTERNAL : ErrorConst.RET_USDK_OK, code);
    }

    /**
     * The result comes back as a bind_dev_rsp_cb with the same sn.
     */
    public void authDeviceWithToken(String token, String devId, double timeout, ErrorCallback cb) {
        // timeout is in seconds, so 2.5 becomes a 2500 ms wait. The callback is stored before
        // bindDevice runs, so an answer during the call finds it. A non-zero ret ends the request
        // at once, and the later timeout then finds nothing to answer.
        int sn = reqSn.incrementAndGet();
        waitForResult(String.valueOf(sn), (long) (timeout * 1000), cb);
        int ret = gateway.bindDevice(devId, token, "", timeout, sn);
        if (ret != 0) {
            finishRequest(String.valueOf(sn), ErrorConst.getErrorConstById(ret));
        }
    }

    /**
     * Returns a snapshot; changing the list does not touch the cache.
     */
    public ArrayList<SmartDevice> getDevices() {
        return new ArrayList<>(devices.values());
    }

    public SmartDevice getDeviceById(String devId) {
        // A null or empty id gives null; any other id is upper-cased before the lookup.
        return TextUtils.isEmpty(devId) ? null : devices.get(devId.toUpperCase());
    }

    public void addDeviceManagerListener(DeviceManagerListener listener) {
        if (listener != null && !managerListeners.contains(listener)) {
            managerListeners.add(listener);
        }
    }

    public void removeDeviceManagerListener(DeviceManagerListener listener) {
        managerListeners.remove(listener);
    }

    /** -------------------- 设备上报 -----------------------*/
    public void writePairs(String devId, List<SmartDevicePair> pairList, ErrorCallback cb) {
        // The pairs go out as one JSON object mapping each name to its value, through
        // reportStatus; readPairs sends the same shape through reportAlarm.
        int ret = gateway.reportStatus(devId, toKeyValueJson(pairList));
        CallbackUtils.simpleCallback(cb, ErrorConst.getErrorConstById(ret));
    }

    public void readPairs(String devId, List<SmartDevicePair> pairList, ErrorCallback cb) {
        int ret = gateway.reportAlarm(devId, toKeyValueJson(pairList));
        CallbackUtils.simpleCallback(cb, ErrorConst.getErrorConstById(ret));
    }

    private static String toKeyValueJson(List<SmartDevicePair> pairList) {
        JsonObject json = new JsonObject();
        // A null list sends an empty JSON object.
        if (pairList != null) {
            for (SmartDevicePair pair : pairList) {
                json.put(pair.getName(), pair.getValue());
            }
        }
        return json.toJsonString();
    }

    public void sendCommand(String devId, String type, String data, ErrorCallback cb) {
        // The length passed is the String's char count, or 0 for null data; sendBytes below passes
        // the byte count instead.
        int ret = gateway.reportBigData(devId, type, data, data == null ? 0 : data.length());
        CallbackUtils.simpleCallback(cb, ErrorConst.getErrorConstById(ret));
    }

    public void sendBytes(String devId, String type, byte[] data, ErrorCallback cb) {
        int ret = gateway.businessUp(devId, type, data, data == null ? 0 : data.length);
        CallbackUtils.simpleCallback(cb, ErrorConst.getErrorConstById(ret));
    }

    /**
     * Opens the bind window; the answer comes back as a dev_bind_window_cb with the same sn, or
     * ERR_USDK_TIMEOUT after timeout seconds.
     */
    public void queryWithTimeout(String devId, int timeout, ErrorCallback cb) {
        // Same pattern as authDeviceWithToken, but timeout is in whole seconds, so 5 becomes 5000
        // ms; the sn is sent as a string, and onDeviceBindWindow brings it back.
        String sn = String.valueOf(reqSn.incrementAndGet());
        waitForResult(sn, TimeUnit.SECONDS.toMillis(timeout), cb);
        int ret = gateway.bindWindow(devId, sn);
        if (ret != 0) {
            finishRequest(sn, ErrorConst.getErrorConstById(ret));
        }
    }

    private void waitForResult(String sn, long timeoutMs, ErrorCallback cb) {
        // The entry is stored before the timeout is scheduled, so the timeout can always find it;
        // the timeout task is never cancelled and simply finds nothing once an answer has come.
        pendingCallbacks.put(sn, cb);
        AsyncExecutor.scheduleRunnableWithUnit(() -> finishRequest(sn, ErrorConst.ERR_USDK_TIMEOUT),
                timeoutMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Only the first result for an sn reaches its callback.
     */
    private void finishRequest(String sn, ErrorConst result) {
        // remove is atomic on the ConcurrentHashMap, so when an answer and the timeout race,
        // exactly one of them gets the callback.
        ErrorCallback cb = pendingCallbacks.remove(sn);
        if (cb != null) {
            CallbackUtils.simpleCallback(cb, result);
        }
    }

    private static void typedCallback(TypedCallback<String> cb, ErrorConst result, String data) {
        if (cb == null) {
            uSDKLogger.w("SmartDeviceService callback is null,so give up callback");
            return;
        }
        // The callback runs on TaskExecutor, with the result turned into an error object and the
        // data attached, failures included.
        CommonResult<String> commonResult = new CommonResult<>(result.toError());
        commonResult.setData(data);
        TaskExecutor.getInstance().post(() -> cb.onCallback(commonResult));
    }

    /** -------------------- 配网 -----------------------*/
    public void startWifiScanInternal(int timeout, ICallback<Void> cb) {
        wifiScanCallback(cb, gateway.startWifiScan(timeout));
    }

    public void stopWifiScanDevice(ICallback<Void> cb) {
        wifiScanCallback(cb, gateway.stopWifiScan());
    }

    private static void wifiScanCallback(ICallback<Void> cb, int ret) {
        // 0 means success; any other code maps through ErrorConst to a failure.
        if (ret == 0) {
            CallbackUtils.successCallback(cb, null);
        } else {
            CallbackUtils.failureCallback(cb, ErrorConst.getErrorConstById(ret).toError());
        }
    }

    public void setWifiScannerListener(IScanListener listener) {
        this.wifiScanListener = listener;
    }

    /** -------------------- 网关通知 -----------------------*/
    private String shortDevId(String devId) {
        // The volatile field is read once, so the check and the substring use the same prefix.
        String prefix = devIdPrefix;
        // Example: with prefix XYZ, XYZABC123 becomes ABC123; an id without the prefix, or any id
        // while no prefix is known, comes back unchanged.
        return devId != null && !TextUtils.isEmpty(prefix) && devId.startsWith(prefix) ? devId.substring(prefix.length()) : devId;
    }

    private DeviceListener2 getDeviceListener(String devId) {
        // Looks up by the full gateway id; a missing device or listener is logged and yields null,
        // and callers then drop the notify.
        SmartDevice device = getDeviceById(devId);
        DeviceListener2 listener = device == null ? null : device.getDeviceListener();
        if (listener == null) {
            uSDKLogger.e("SmartDeviceService device<%s> has no listener", devId);
        }
        return listener;
    }

    @Override
    public void onServerConnected(int from) {
        uSDKLogger.i("SmartDeviceService server connected, from %d", from);
    }

    /**
     * Fed with the cloud state of the gateway.
     */
    @Override
    public void onDeviceCloudState(int status, int from) {
        cloudState = status;
        // Listeners are called directly on the notifying thread, unlike the posted add and remove
        // events.
        for (DeviceManagerListener listener : managerListeners) {
            listener.onStateChanged(status);
        }
    }

    @Override
    public void onDeviceAuthToken(int st, String token, int from) {
        for (DeviceManagerListener listener : managerListeners) {
            listener.onAuthToken(st, token);
        }
    }

    @Override
    public void onDeviceCloudMsg(String devId, int sn, int err, int from) {
        DeviceListener2 listener = getDeviceListener(devId);
        if (listener != null) {
            // The listener gets the short id, the error and the sn of the cloud message.
            listener.writeValue(shortDevId(devId), err, sn);
        }
    }

    @Override
    public void onDeviceRead(String devId, int sn, String name, int from) {
        DeviceListener2 listener = getDeviceListener(devId);
        if (listener == null) {
            return;
        }
        // The listener's answer decides whether a reply is sent; null means no reply at all.
        SmartReadRsp rsp = listener.readValue(shortDevId(devId), sn, name);
        if (rsp == null) {
            return;
        }
        // from 3 marks a request from the uSDK's noumenon control, so the reply goes back through
        // SmartDeviceNotifier with the full id; any other origin is answered through the gateway,
        // using the sn carried in rsp.
        if (from == FROM_USDK) {
            SmartDeviceNotifier.getInstance().sendAttrReadResp(devId, name, rsp);
        } else {
            gateway.reportReadRsp(devId, rsp.getReqSn(), rsp.getValue(), rsp.getResult());
        }
    }

    @Override
    public void onDeviceWrite(String devId, int sn, String name, String value, int from) {
        DeviceListener2 listener = getDeviceListener(devId);
        if (listener == null) {
            return;
        }
        // Same routing as onDeviceRead; a write reply carries only the result.
        BaseSmartRsp rsp = listener.sendRequest(shortDevId(devId), sn, name, value);
        if (rsp == null) {
            return;
        }
        if (from == FROM_USDK) {
            SmartDeviceNotifier.getInstance().sendAttrWriteResp(devId, rsp);
        } else {
            gateway.reportWriteRsp(devId, rsp.getReqSn(), rsp.getResult());
        }
    }

    @Override
    public void onDeviceOperation(String devId, int sn, String op, ArrayList<NameValuePair> args, int from) {
        DeviceListener2 listener = getDeviceListener(devId);
        if (listener == null) {
            return;
        }
        // The gateway's NameValuePairs are copied into SmartDevicePairs; null args give the
        // listener an empty list.
        List<SmartDevicePair> pairs = new ArrayList<>();
        if (args != null) {
            for (NameValuePair arg : args) {
                pairs.add(new SmartDevicePair(arg.getName(), arg.getValue()));
            }
        }
        SmartOpRsp rsp = listener.sendPairsRequest(shortDevId(devId), sn, op, pairs);
        if (rsp == null) {
            return;
        }
        if (from == FROM_USDK) {
            SmartDeviceNotifier.getInstance().sendOperResp(devId, op, rsp);
        } else {
            // The reply pairs are flattened into a JSON object, as in writePairs.
            gateway.reportOpRsp(devId, rsp.getReqSn(), toKeyValueJson(rsp.getPairList()), rsp.getResult());
        }
    }

    /**
     * The answer to queryWithTimeout's bind window.
     */
    @Override
    public void onDeviceBindWindow(String devId, String sn, int err, int from) {
        // sn is the string that queryWithTimeout stored, so this ends that wait; devId and from
        // are not used.
        finishRequest(sn, ErrorConst.getErrorConstById(err));
    }

    @Override
    public void onDeviceLocalKey(String devId, String key, int len, int err, int sn, int from) {
        // Only logged; the key is neither stored nor printed.
        uSDKLogger.d("SmartDeviceService device<%s> local key err = %d, sn = %d", devId, err, sn);
    }

    @Override
    public void onDeviceBusiness(String devId, String type, byte[] data, int from) {
        DeviceListener2 listener = getDeviceListener(devId);
        if (listener != null) {
            listener.sendRawData(shortDevId(devId), type, data);
        }
    }

    @Override
    public void onServerFailed(int cnt, int from) {
        uSDKLogger.w("SmartDeviceService server connect failed, cnt %d, from %d", cnt, from);
    }

    /**
     * A connect (type 0) or disconnect (type 1) of the uSDK's noumenon control.
     */
    @Override
    public void onDeviceUsdkRequest(String devId, int sn, int type, int from) {
        // Acknowledges with both the full and the short id; no listener is asked.
        SmartDeviceNotifier.getInstance().sendReqAck(devId, shortDevId(devId), sn, type);
    }

    /**
     * The answer to authDeviceWithToken.
     */
    @Override
    public void onDeviceBindResult(String devId, int sn, int result, int from) {
        // Ends the authDeviceWithToken wait first, then also tells the device listener; a bind
        // result with no pending sn still reaches the listener.
        finishRequest(String.valueOf(sn), ErrorConst.getErrorConstById(result));
        DeviceListener2 listener = getDeviceListener(devId);
        if (listener != null) {
            listener.notifyStatus(shortDevId(devId), sn, result);
        }
    }

    @Override
    public void onWifiScanStatus(int status, int from) {
        // Copied to a local before the null check, so the check and the call use the same
        // listener.
        IScanListener listener = wifiScanListener;
        if (listener != null) {
            listener.notifyWifiScanStatus(status);
        }
    }

    @Override
    public void onWifiDelDevice(String wifiMac, int from) {
        IScanListener listener = wifiScanListener;
        if (listener != null) {
            listener.notifyWifiDeviceDel(wifiMac);
        }
    }

    @Override
    public void onWifiAddDevice(String wifiMac, String softApName, int mainType, int middleType, int from) {
        IScanListener listener = wifiScanListener;
        if (listener != null) {
            listener.notifyWifiDeviceAdd(wifiMac, softApName, mainType, middleType);
        }
    }

    @Override
    public void onWifiConnectState(int status, int from) {
        uSDKLogger.d("SmartDeviceService wifi connect state %d, from %d", status, from);
        SmartBindCallback cb = smartLinkCallback;
        // The native progress status counts the BindProgress steps from 0.
        if (cb != null && status >= 0 && status < BindProgress.values().length) {
            // Example: status 2 reports BindProgress.values()[2]; negative or too large statuses
            // are dropped.
            cb.notifyProgress(BindProgress.values()[status], smartLinkMac, null);
        }
    }

    @Override
    public void onWifiResult(int result, int from) {
        uSDKLogger.d("SmartDeviceService wifi config result %d, from %d", result, from);
        SmartBindCallback cb = smartLinkCallback;
        // Cleared before the callback runs, so one run reports one result and a later result
        // notify finds no callback.
        smartLinkCallback = null;
        // Success needs a result equal to RET_USDK_OK's id; onSuccess gets the MAC stored when the
        // run started.
        if (cb != null && result == ErrorConst.RET_USDK_OK.getErrorId()) {
            cb.onSuccess(smartLinkMac);
        } else if (cb != null) {
            cb.onFailure(ErrorConst.getErrorConstById(result).toError());
        }
    }

    /**
     * Hands the router settings to the gateway, which puts the phone-device on the router; the
     * gateway's progress and result notifies reach the callback.
     */
    public void bindDeviceBySmartLink(String mac, String ssid, String bssid, String password, String token,
                                      int timeout, SmartBindCallback cb) {
        // Stored before the gateway call so that notifies raised during it reach cb; a new call
        // replaces any run still in progress.
        smartLinkMac = mac;
        smartLinkCallback = cb;
        int ret = gateway.bindDeviceBySmartLink(mac, ssid, bssid, password, token, timeout);
        // When the start fails, the stored callback is cleared and cb gets the mapped error
        // directly.
        if (ret != 0) {
            smartLinkCallback = null;
            cb.onFailure(ErrorConst.getErrorConstById(ret).toError());
        }
    }
}
