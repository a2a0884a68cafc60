/*
 * Runs device control over a cloud connection as a single shared instance, with a native cloud
 * session (cloudControl) for requests and a P2P service (resourceService) for resource channels.
 * Its lifecycle moves serviceState from unset to CREATED (createService), to STARTED
 * (startService), back to CREATED (stopService) and to NONE (deleteService). The blocking native
 * steps are posted to the MessageCommunication handler and refuse to run on the main thread. Cloud
 * notifications arrive in cloudListener and are mostly forwarded to the single CloudUserListener,
 * while network changes restart the session. Requests go out through RequestSubmitter with
 * 15-second timeouts, and each response is mapped to one callback.
 */
package com.galdarix.uhome.control.cloud.service;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.ping.NetworkMonitor;
import com.galdarix.library.common.ping.NetworkObserver;
import com.galdarix.library.common.ping.NetworkStatus;
import com.galdarix.library.common.ping.PingResult;
import com.galdarix.library.common.ping.Pinger;
import com.galdarix.library.common.util.ClientIdUtil;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceBindInfoListener;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.api.NetworkQualityInfo;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.base.device.DeviceQueryCaller;
import com.galdarix.uhome.control.base.json.OperArgs;
import com.galdarix.uhome.control.base.json.req.CloudBindDeviceReq;
import com.galdarix.uhome.control.base.json.req.CloudGetDeviceInfoReq;
import com.galdarix.uhome.control.base.json.req.CloudGetDeviceListReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.base.json.req.GetCloudCacheAlarmReq;
import com.galdarix.uhome.control.base.json.req.GetCloudCachePropertyReq;
import com.galdarix.uhome.control.base.json.resp.CloudBindDeviceResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.base.json.resp.GetCloudCacheAlarmResp;
import com.galdarix.uhome.control.base.json.resp.GetCloudCachePropertyResp;
import com.galdarix.uhome.control.base.trace.OpackTraceRecorder;
import com.galdarix.uhome.control.cloud.api.CloudChannel;
import com.galdarix.uhome.control.cloud.api.CloudDevice;
import com.galdarix.uhome.control.cloud.api.ConnectStatus;
import com.galdarix.uhome.control.cloud.api.DataReceiver;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.cloud.api.CloudUserListener;
import com.galdarix.uhome.control.cloud.json.ControlCloudProtocol;
import com.galdarix.uhome.control.cloud.json.req.BoardFOTAReq;
import com.galdarix.uhome.control.cloud.json.req.FetchFotaStatusReq;
import com.galdarix.uhome.control.cloud.json.req.OpenBindTimeWindowReq;
import com.galdarix.uhome.control.cloud.json.resp.DevCheckFWVerResp;
import com.galdarix.uhome.control.cloud.json.resp.FetchFotaStatusResp;
import com.galdarix.uhome.control.cloud.notify.CloudNotifier;
import com.galdarix.uhome.control.cloud.notify.CloudNotifyDispatcher;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.api.TraceUtil;
import com.galdarix.uhome.trace.util.TraceIdGenerator;
import com.galdarix.uhome.trace.span.TraceManager;
import com.galdarix.uhome.trace.span.TraceSystem;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ResourceCallback;
import com.galdarix.uhome.usdk.base.api.VersionInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.callback.SafeCallback;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.utils.RespConverter;
import com.galdarix.uhome.usdk.base.utils.RetryTask;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.messaging.RequestSubmitter;
import com.galdarix.uhome.usdk.base.service.AppLifecycleMonitor;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The query, write, operation, network-quality and device-state overrides below pass cloudControl
 * as the native sender, so the shared logic in BaseControlService reaches devices over the cloud
 * link rather than locally.
 */
public class CloudControlService extends BaseControlService implements DeviceQueryCaller {

    /**
     * Together with tokenInvalidState, this marks the one cloud-state notification that triggers a
     * gateway ping instead of a state update.
     */
    private static final int tokenInvalidErrNo = -130;
    /**
     * Compared as a string because onCloudState receives the state as text before
     * ConnectStatus.parse is applied.
     */
    private static final String tokenInvalidState = "256";
    /**
     * Returned by getUnknownErrorCode for failures the base class cannot map to a known error.
     */
    private static final int defaultErrorCode = -25001;
    /**
     * Compared with cloudControl.getCaeCloudState() in getAllProperty and getAllAlarm. Any other
     * value is traced as offline, and nothing is fetched.
     */
    private static final int cloudStateConnected = 2;
    //cloud connect listener
    private CloudNotifier cloudListener = new CloudNotifier() {
        @Override
        public void onCloudState(String state, int errNo) {
            // Both values must match. A state of "256" paired with any other errNo takes the else
            // branch and is parsed as an ordinary connect status.
            if (tokenInvalidState.equals(state) && errNo == tokenInvalidErrNo) {
                // On the EPP build type this notification is ignored: cloudState is not updated
                // and the user listener is not told.
                if (!VersionInfo.getInstance().isEppType()) {//EPP不需要ping网关
                    pingGateway();
                }
            } else {
                // The state is stored before the listener is called, so the listener and
                // getCloudState() both see the new value.
                setCloudState(ConnectStatus.parse(state));
                if (null != userListener) {
                    userListener.onConnectStatusChanged(CloudControlService.this.cloudState, errNo);
                }
            }
        }

        @Override
        public void onCloudInfo(String info) {
            if (userListener != null) {
                userListener.onCloudInfo(info);
            }
        }

        @Override
        public void onDeviceBind(String token, String devId, String typeId) {
            if (userListener != null) {
                userListener.onDeviceBind(token, devId, typeId);
            }

        }

        @Override
        public void onDeviceUnbind(String token, String devId) {
            if (userListener != null) {
                userListener.onDeviceUnbind(token, devId);
            }

        }

        @Override
        public void onInvalidToken(String token) {
            if (userListener != null) {
                userListener.onInvalidToken(token);
            }

        }

        @Override
        public void onDeviceAdded(String deviceId, int onLine, String uplusId) {
            if (userListener != null) {
                userListener.onDeviceAdded(deviceId, onLine, uplusId);
            }
        }

        @Override
        public void onDeviceDeleted(String deviceId, int errNo, int reason) {
            if (userListener != null) {
                userListener.onDeviceDeleted(deviceId, errNo, reason);
            }
        }

        @Override
        public void onTraceCallback(String traceId, String bid, String bName,
                                    String sys, int code) {
            // Records a cloud-side trace event under the traceId supplied by the cloud, tagged
            // with this channel type (1), the sys value and the "mqtt" protocol. If no DI trace
            // can be created, the event is only logged.
            Trace tb = Trace.createDITrace();
            if (null != tb) {
                DITraceNode node = new DITraceNode(bid, bName, "", code + "",
                        VersionInfo.getInstance().getTypeVersion());
                node.add("pipe", String.valueOf(getChannelType()));
                node.add("sys", sys);
                node.add("prot", "mqtt");

                tb.addDITraceNode(traceId, node);
            } else {
                uSDKLogger.d("CTL", "CLOUD", "createDITrace failed, ignore traceId = %s, bid = %s", traceId, bid);
            }
        }

        @Override
        public void onResourceConnectState(long handle, String rscId, int status) {
            uSDKLogger.i("CTL", "P2P", "notifyResourceConnectState handle %d, transId %s, status %d", handle, rscId, status);
        }

        @Override
        public void onResourceData(long handle, String resName, String data) {
            // Incoming resource data is routed by native handle to a CloudChannel, then by the
            // channel's devId to a device. A miss at either step logs and drops the frame.
            CloudChannel resInfo = resourceMap.get(handle);
            if (resInfo == null) {
                uSDKLogger.e("CTL", "P2P", "get handle<%d> from mResMap fail!!", handle);
                return;
            }

            AbsControlDevice dev = devices.get(resInfo.getDevId());
            if (dev == null) {
                uSDKLogger.e("CTL", "P2P", "No this device<%s>!!!", resInfo.getDevId());
                return;
            }
            // The cast throws ClassCastException if the stored device is not a CloudDevice.
            CloudDevice cloudDevice = (CloudDevice) dev;

            byte[] buffer = null;
            try {
                // Base64.decode throws IllegalArgumentException on malformed input, so a bad frame
                // is logged and dropped instead of propagating into the notifier.
                buffer = Base64.decode(data, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                uSDKLogger.e("CTL", "P2P", "Base64 decode fail when notifyResourceData!!! -> %s", e);
                return;
            }
            // The lambda needs an effectively final variable, and buffer is assigned twice, so the
            // decoded bytes are captured through this copy.
            final byte[] bufferCopy = buffer; // java 8 lambda
            // Delivery runs on a TaskExecutor thread, so a slow DataReceiver does not hold up the
            // thread that delivered the notification.
            TaskExecutor.getInstance().execute(() -> deliverResource(cloudDevice, resName, bufferCopy));
        }

        // Reads the receiver at delivery time, so a receiver set or cleared after the frame
        // arrived is the one that gets used.
        private void deliverResource(CloudDevice cloudDevice, String rid, byte[] buffer) {
            DataReceiver receiver = cloudDevice.getReceiver();
            if (receiver == null) {
                uSDKLogger.e("CTL", "P2P", "receiver is null");
                return;
            }
            receiver.onReceiver(rid, buffer);
        }

        @Override
        public void onResourceEvent(long handle, int event) {
            uSDKLogger.i("CTL", "P2P", "notifyResourceEvent handle %d, event %d", handle, event);
        }

        @Override
        public void onFotaStatus(String deviceId, int errNum, int status) {
            // Looks the device up by id and casts it. An unknown id logs and returns; otherwise
            // the raw status and errNum are wrapped as a FOTAStatusInfo for the device.
            CloudDevice device = (CloudDevice) devices.get(deviceId);
            if (device == null) {
                uSDKLogger.e("CTL", "FOTA", "notifyFOTAStatus with a null remote device");
                return;
            }
            FOTAStatusInfo info = new FOTAStatusInfo(status, new uSDKError(errNum));
            device.notifyFotaStatus(info);
        }
    };
    /**
     * A single listener; setUserListener replaces it. It may be null, in which case the forwarding
     * callbacks above do nothing.
     */
    private CloudUserListener userListener;
    /**
     * Native cloud session. Every request built here uses it as the native sender, and the service
     * lifecycle calls create, start, stop and delete on it.
     */
    private CloudControl cloudControl = CloudControl.getInstance();
    private P2PControl resourceService = P2PControl.getInstance();
    /**
     * Keyed by the positive native handle returned by resourceService.connect. Each CloudChannel
     * holds the channel address, password, owning devId and the names subscribed on it. It is read
     * from notifier, executor and handler threads.
     */
    private ConcurrentHashMap<Long, CloudChannel> resourceMap = new ConcurrentHashMap<>();
    /**
     * Last status reported through onCloudState, or UNCONNECTED from construction.
     * openBindTimeWindow and the ping retry loop read it.
     */
    private ConnectStatus cloudState;
    /**
     * Stays null until createService succeeds, so isModuleStarted is false and every try*
     * lifecycle method rejects the call until then.
     */
    private ServiceState serviceState;

    /**
     * Set by the first ping task that starts and cleared when that task ends, so overlapping
     * token-invalid notifications produce only one running ping loop.
     */
    private AtomicBoolean pingInProgress;

    /**
     * Kept in a field because each evaluation of a method reference can create a new object;
     * register in createService and unregister in tryDeleteService must get the same reference.
     */
    private NetworkObserver connectStatusListener = this::onNetworkStatus;

    /**
     * The network connect info from the last status seen. On a type 1 network, a different value
     * while STARTED means the network was switched and the session is restarted.
     */
    private String prevNetworkId;

    /**
     * Lower-cased copy of the URL given to createService, used only to derive the host that
     * pingServer pings.
     */
    private String cloudUrl;

    /**
     * Private so that only SingletonHolder creates the instance. The notifier and the resubscribe
     * network observer are attached here, before any createService call.
     */
    private CloudControlService() {
        super();
        setCloudState(ConnectStatus.UNCONNECTED);
        pingInProgress = new AtomicBoolean(false);
        ControlCloudProtocol.register();
        CloudNotifyDispatcher.getInstance().addNotifier(cloudListener);
        registerConnectListener();

        prevNetworkId = NetworkUtils.getNetworkId(ServiceConfig.getInstance().getContext());
    }

    /**
     * The holder idiom defers construction until the first call; the JVM's class initialisation
     * then creates exactly one instance.
     */
    public static CloudControlService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void getAllProperty(final AbsControlDevice device) {
        Trace diTrace = Trace.createDITrace();
        int ret = cloudControl.getCaeCloudState();
        if (ret != cloudStateConnected) {
            traceCloudOffline(diTrace, device, ret);
        } else {
            getCacheProperty(device.getDevId(), Trace.createDITrace(), new ICallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    uSDKLogger.d("CTL", "CLOUD", "getAllCloudCacheProperty success");
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    CloudControlService.super.getAllProperty(device);
                }

            });
        }

    }

    @Override
    public void getAllAlarm(final AbsControlDevice device) {
        Trace diTrace = Trace.createDITrace();
        int ret = cloudControl.getCaeCloudState();
        if (ret != cloudStateConnected) {
            traceCloudOffline(diTrace, device, ret);
        } else {
            getCacheAlarm(device.getDevId(), diTrace, new ICallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    uSDKLogger.d("CTL", "CLOUD", "getAllCloudCacheAlarm success");
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    CloudControlService.super.getAllAlarm(device);
                }

            });
        }

    }

    /**
     * Checks run in this order: module started, device known, trace presence (logged only), device
     * state. Each failing check calls the callback once and returns before any request is sent.
     */
    public void getCacheAlarm(final String devId, Trace diTrace, ICallback<Void> callback) {
        if (!isModuleStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        AbsControlDevice device = getDevice(devId);
        if (device == null) {
            uSDKLogger.e("CTL", "CLOUD", "getNetworkQuality device not found in deviceMap ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }
        if (TraceManager.getInstance().isNodeEnabled()
                && (diTrace == null || TextUtils.isEmpty(diTrace.getTraceId()))) {
            uSDKLogger.d("CTL", "CLOUD", "enable ditrace,but ditrace is null or traceId is null");
        }
        // The recorder is created before the state check so that a rejected device is still
        // reported in the operation-ack trace.
        OpackTraceRecorder opAck = new OpackTraceRecorder(diTrace, "getCacheAlarm", device);

        uSDKError errorCode = checkDeviceState(device);
        if (!errorCode.matches(ErrorConst.RET_USDK_OK)) {
            opAck.reportOpack(errorCode);
            CallbackUtils.failureCallback(callback, errorCode);
            return;
        }

        GetCloudCacheAlarmReq req = new GetCloudCacheAlarmReq();
        req.setTimeout(15);
        // With no trace, an empty traceId is sent rather than null.
        req.setTraceId(diTrace == null ? "" : diTrace.getTraceId());
        req.setNativeSender(cloudControl);
        req.setDevId(devId);

        RequestSubmitter.getInstance().send(req, 15, (BasicResp resp) -> onCacheAlarmResult(opAck, callback, resp));
    }

    /**
     * Static because it needs only the captured recorder and callback. The ack is recorded with
     * the raw errNo first; any nonzero errNo is then converted to a uSDKError through
     * RespConverter.
     */
    private static void onCacheAlarmResult(OpackTraceRecorder opAck, ICallback callback,
                                           BasicResp resp) {
        opAck.reportOpack(new uSDKError(resp.getErrNo()));
        GetCloudCacheAlarmResp alarmResp = (GetCloudCacheAlarmResp) resp;
        if (alarmResp.getErrNo() != 0) {
            uSDKError errorCode = RespConverter.toError(alarmResp);
            CallbackUtils.failureCallback(callback, errorCode);
        } else {
            CallbackUtils.successCallback(callback, null);
        }
    }

    /**
     * No module-state or device check is made. The session token is taken from ServiceConfig at
     * call time, and the same timeout bounds both the request and the submitter wait.
     */
    public void bindDevice(String devId, String uplusId, int timeout, String traceId, ICallback<Void> cb) {
        CloudBindDeviceReq req = new CloudBindDeviceReq();
        req.setDevId(devId);
        req.setUplusId(uplusId);
        req.setToken(ServiceConfig.getInstance().getToken());
        req.setTimeout(timeout);
        req.setTraceId(traceId);
        req.setNativeSender(cloudControl);
        RequestSubmitter.getInstance().send(req, timeout, (BasicResp resp) -> onBindDeviceResult(cb, resp));
    }

    /**
     * Success is decided from the converted error, not from the raw errNo, so RespConverter's
     * mapping decides which responses count as OK.
     */
    private static void onBindDeviceResult(ICallback cb, BasicResp resp) {

        CloudBindDeviceResp bindResp = (CloudBindDeviceResp) resp;
        uSDKError errorCode = RespConverter.toError(bindResp);
        if (errorCode.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.successCallback(cb, null);
        } else {
            CallbackUtils.failureCallback(cb, errorCode);

        }
    }

    public void getDeviceList() {
        // Asks the cloud for the device list with queryNum 1 and a 15-second timeout.
        CloudGetDeviceListReq req = new CloudGetDeviceListReq();
        req.setTimeout(15);
        req.setQueryNum(1);
        req.setNativeSender(cloudControl);
        RequestSubmitter.getInstance().send(req, 15, (BasicResp basicResp) -> onDeviceListResult(basicResp));
    }

    private static void onDeviceListResult(BasicResp basicResp) {


    }

    /**
     * 获取设备详细信息
     */
    public void getDeviceInfo(String devId) {
        // A 5-second timeout and an empty traceId, unlike the 15-second cache requests.
        CloudGetDeviceInfoReq req = new CloudGetDeviceInfoReq();
        req.setTimeout(5);
        req.setQueryNum(1);
        req.setNativeSender(cloudControl);
        req.setDevId(devId);
        req.setTraceId("");
        RequestSubmitter.getInstance().send(req, 5, (BasicResp basicResp) -> onDeviceInfoResult(basicResp));
    }

    private static void onDeviceInfoResult(BasicResp basicResp) {


    }

    /**
     * Follows the same check order as getCacheAlarm, plus a shortcut for devices that are already
     * ready.
     */
    public void getCacheProperty(String devId, Trace diTrace, ICallback<Void> callback) {
        if (!isModuleStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        AbsControlDevice device = getDevice(devId);
        if (device == null) {
            uSDKLogger.e("CTL", "CLOUD", "getNetworkQuality device not found in deviceMap ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }
        if (TraceManager.getInstance().isNodeEnabled()
                && (diTrace == null || TextUtils.isEmpty(diTrace.getTraceId()))) {
            uSDKLogger.d("CTL", "CLOUD", "enable ditrace,but ditrace is null or traceId is null");
        }

        // A ready device gets no request: the callback's failure path is invoked with the
        // RET_USDK_OK error. Through getAllProperty, this runs the base class getAllProperty.
        if (device.getStatus() == DeviceStatus.STATUS_READY) {
            CallbackUtils.failureCallback(callback, ErrorConst.RET_USDK_OK.toError());
            return;
        }

        OpackTraceRecorder opAck = new OpackTraceRecorder(diTrace, "getCacheProperty", device);

        uSDKError errorCode = checkDeviceState(device);
        if (!errorCode.matches(ErrorConst.RET_USDK_OK)) {
            opAck.reportOpack(errorCode);
            CallbackUtils.failureCallback(callback, errorCode);
            return;
        }

        GetCloudCachePropertyReq req = new GetCloudCachePropertyReq();
        req.setTimeout(15);
        req.setTraceId(diTrace == null ? "" : diTrace.getTraceId());
        req.setNativeSender(cloudControl);
        req.setDevId(devId);

        RequestSubmitter.getInstance().send(req, 15, (BasicResp resp) -> onCachePropertyResult(opAck, callback, resp));
    }

    /**
     * The ack is recorded from the raw errNo before the cast. Zero means success with a null
     * value, and anything else goes through RespConverter.
     */
    private static void onCachePropertyResult(OpackTraceRecorder opAck, ICallback callback,
                                              BasicResp resp) {

        opAck.reportOpack(new uSDKError(resp.getErrNo()));
        GetCloudCachePropertyResp propertyResp = (GetCloudCachePropertyResp) resp;
        if (propertyResp.getErrNo() != 0) {
            uSDKError errorCode = RespConverter.toError(propertyResp);
            CallbackUtils.failureCallback(callback, errorCode);
        } else {
            CallbackUtils.successCallback(callback, null);
        }
    }

    /**
     * Adds a "CloudOffline" node only when a trace exists. Its ipm JSON carries the CAE state
     * value, the client-side status description, the device status value and 1 or 0 for
     * foreground. For example, ret 0 in the background gives CAECLDST 0 and IsFGD 0.
     */
    private void traceCloudOffline(Trace diTrace, AbsControlDevice device, int ret) {
        if (diTrace != null) {
            DITraceNode diTraceNode = new DITraceNode("common", "CloudOffline",
                    device.getDevId(), "00000",
                    VersionInfo.getInstance().getTypeVersion());
            // Sized for the four entries put next.
            Map<String, Object> ipm = new HashMap<>(4);
            ipm.put("CAECLDST", ret);
            ipm.put("ClientCLDST", getCloudState().getDescription());
            ipm.put("RST", device.getStatus().getValue());
            ipm.put("IsFGD", AppLifecycleMonitor.getInstance().isForeground() ? 1 : 0);
            diTraceNode.add("ipm", JsonHelper.toJson(ipm));
            diTraceNode.add("sys", TraceSystem.USDK.name());
            diTraceNode.add("prot", getProtocolName(device));
            diTraceNode.add("ntype", getNetworkType());
            diTrace.addDITraceNode(diTraceNode);
        }
    }

    /**
     * A network change always restarts; a lost connection stops. While connected, type 0 or 9
     * restarts and type 1 either starts a service that is not STARTED or restarts when the connect
     * info differs from prevNetworkId. For example, STARTED with "A" stored and "B" reported
     * restarts. Other types do nothing.
     */
    private void onNetworkStatus(NetworkStatus networkStatus) {
        ErrorCallback srCB = new SafeCallback(null);

        if (networkStatus.isNetworkChanged()) {
            scheduleRestart();
        } else if (!networkStatus.isConnected()) {
            TraceUtil.trace("disconnectToCloud", srCB);
            // Posted to the handler with a null callback, so the result is only logged.
            stopService(null);
        } else {
            switch (networkStatus.getNetworkType()) {
                case 0:
                case 9:
                    scheduleRestart();
                    break;
                case 1:
                    if (serviceState != ServiceState.STARTED) {
                        TraceUtil.trace("connectToCloud", srCB);
                        startService(null);
                    } else if (!prevNetworkId.equals(networkStatus.getConnectInfo())) {
                        scheduleRestart();
                    }
                    break;
            }
        }
        // Updated after every status, including those that caused no action, so the next type 1
        // comparison is against the latest network.
        prevNetworkId = networkStatus.getConnectInfo();
    }

    private void scheduleRestart() {
        // Posting queues the restart behind any start, stop or delete already on the handler, so
        // the native calls are never interleaved.
        MessageCommunication.getInstance().getHandler().post(this::restartService);
    }

    /**
     * Stops only a STARTED service, then always tries to start. If the stop fails, the state stays
     * STARTED, and tryStartService returns ERR_MODULE_UNSTARTED because it accepts only CREATED.
     * Both failures are only logged.
     */
    private void restartService() {
        ErrorCallback srCB = new SafeCallback(null);
        if (serviceState == ServiceState.STARTED) {
            TraceUtil.trace("disconnectToCloud", srCB);
            ErrorConst ret = tryStopService();
            if (ret != ErrorConst.RET_USDK_OK) {
                uSDKLogger.e("CTL", "CLOUD", "CloudControlService restartService tryStop error = " + ret);
            }
        }

        TraceUtil.trace("connectToCloud", srCB);
        ErrorConst ret = tryStartService();
        if (ret != ErrorConst.RET_USDK_OK) {
            uSDKLogger.e("CTL", "CLOUD", "CloudControlService restartService tryStart error = " + ret);
        }
    }

    /**
     * Each doRetry round checks the result of the previous ping before launching another. The loop
     * ends once a ping has succeeded or the cloud state has become CONNECT_FAILED, and both exits
     * clear pingInProgress.
     */
    private void pingGateway() {
        new RetryTask.Task<Void>(RetryTask.maxDeadline(), 5000L) {

            // Written by the ping callback, possibly on another thread, and read only at the start
            // of the next doRetry round.
            private boolean pingSuccess;

            @Override
            public void start() {
                // Only the task that flips the flag from false to true runs; a task created while
                // another is running is discarded without starting.
                if (pingInProgress.compareAndSet(false, true)) {
                    super.start();
                }
            }

            @Override
            public void onFinished(CommonResult<Void> commonResult) {

            }

            @Override
            public void doRetry(long timeoutTime) {

                if (pingSuccess) {
                    pingInProgress.set(false);
                    return;
                }

                // Giving up on CONNECT_FAILED records a "networkState" trace node when a DI trace
                // can be created.
                if (ConnectStatus.CONNECT_FAILED == cloudState) {
                    pingInProgress.set(false);
                    Trace diTrace = Trace.createDITrace();
                    if (null != diTrace) {
                        DITraceNode diTraceNode = new DITraceNode("common", "networkState",
                                "", "-19001", VersionInfo.getInstance().getTypeVersion());
                        diTraceNode.add("sys", TraceSystem.USDK.name());
                        diTrace.addDITraceNode(diTraceNode);
                    }
                    return;
                }
                // The next round is scheduled before the ping is launched, so the loop continues
                // whatever this ping returns, and the result is read on that later round.
                retryLater();

                uSDKLogger.d("CTL", "CLOUD", "ping gw start...");
                pingServer(new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        uSDKLogger.d("CTL", "CLOUD", "ping gw success");
                        pingSuccess = true;
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d("CTL", "CLOUD", "ping gw failure");
                        pingSuccess = false;
                    }
                });
            }
        }.start();
    }

    //ping服务器
    private void pingServer(ICallback<Void> callback) {
        // With no cloud URL, no ping runs and the callback is never called, so pingSuccess stays
        // false and rounds continue until the cloud state becomes CONNECT_FAILED.
        if (!TextUtils.isEmpty(cloudUrl)) {
            String regex = "http(s)?://";
            String hostStr = cloudUrl.replaceFirst(regex, "");
            ArrayList<String> hostArray = new ArrayList<>(1);
            hostArray.add(hostStr);
            Pinger pingClient = new Pinger.Builder().setUrls(hostArray).setTimeout(5000L)
                    .setPacketSettings(1, 64).setEnableProgress(false).build();

            pingClient.start(new Pinger.PingCallback() {
                @Override
                public void onProgress(double progress) {

                }

                @Override
                public void onResult(List<PingResult> resultList) {
                    // One host was given, so only the first result is read, and a receive count of
                    // exactly 1 is treated as a reply. onError reports failure with -1.
                    PingResult ret = resultList.get(0);
                    if (ret.getReceiveCount() == 1) callback.onSuccess(null);
                    else {
                        callback.onFailure(new uSDKError(-1));
                    }
                }

                @Override
                public void onError(String s) {
                    callback.onFailure(new uSDKError(-1));
                }
            });
        }
    }

    private void setCloudState(ConnectStatus cloudState) {
        this.cloudState = cloudState;
    }

    public ConnectStatus getCloudState() {
        return cloudState;
    }

    public void setUserListener(CloudUserListener listener) {
        this.userListener = listener;
    }

    /**
     * Returns OK at once if the module is already CREATED or STARTED. The parameter shadows the
     * field, so the native session gets the URL as given, and only the ping host uses the
     * lower-cased copy. Nonzero native results are mapped to ErrorConst and leave the state
     * unchanged.
     */
    public ErrorConst createService(int uK, String token, String cloudUrl, int udpPort) {
        if (isModuleStarted()) {
            uSDKLogger.d("CTL", "CLOUD", "CloudControlService create already create");
            return ErrorConst.RET_USDK_OK;
        }

        if (!TextUtils.isEmpty(cloudUrl)) {
            // An empty or null URL keeps any previously stored value.
            this.cloudUrl = cloudUrl.toLowerCase();
        }

        String clientId = ClientIdUtil.getClientId(ServiceConfig.getInstance().getContext());
        // The token is written as "***" so it never reaches the log.
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService create(%s,%s,%s,%d)", clientId, "***", cloudUrl, udpPort);
        int ret = cloudControl.createUser(clientId, uK, token, cloudUrl, udpPort);
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService create(%s,%s,%s,%d) ret %d.", clientId, "***", cloudUrl, udpPort,
                ret);
        if (ret != 0) {
            return ErrorConst.getErrorConstById(ret);
        }

        serviceState = ServiceState.CREATED;

        // The network observer is attached only after native creation succeeds; tryDeleteService
        // removes it.
        NetworkMonitor.getInstance().register(ServiceConfig.getInstance().getContext(), connectStatusListener);

        return ErrorConst.RET_USDK_OK;
    }

    public void deleteService(final ErrorCallback deleteCB) {
        MessageCommunication.getInstance().getHandler().post(() -> reportDeleteResult(deleteCB));
    }

    /**
     * Runs on the handler thread. A null callback means the delete still happens and only its
     * result is discarded.
     */
    private void reportDeleteResult(ErrorCallback deleteCB) {
        ErrorConst ret = tryDeleteService();
        if (deleteCB == null) {
            uSDKLogger.i("CTL", "CLOUD", "userDelete callback is null,so give up this callback.");
        } else {
            CallbackUtils.simpleCallback(deleteCB, ret);
        }
    }

    /**
     * The observer is removed before the state check, so it is removed even when the delete is
     * refused. Only CREATED can be deleted; a STARTED service returns ERR_MODULE_STOPPED and must
     * be stopped first.
     */
    private ErrorConst tryDeleteService() {
        NetworkMonitor.getInstance().unregister(ServiceConfig.getInstance().getContext(), connectStatusListener);

        if (serviceState != ServiceState.CREATED) {
            return ErrorConst.ERR_MODULE_STOPPED;
        }

        // The native call blocks, so it is refused on the main looper; posting through the public
        // methods avoids this whenever the handler runs on another looper.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("CTL", "CLOUD", "tryDelete error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryDelete");
        cloudControl.deleteUser();
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryDelete ret <void>.");
        serviceState = ServiceState.NONE;

        return ErrorConst.RET_USDK_OK;
    }

    public void startService(final ErrorCallback startCB) {
        MessageCommunication.getInstance().getHandler().post(() -> reportStartResult(startCB));
    }

    private void reportStartResult(ErrorCallback startCB) {
        ErrorConst ret = tryStartService();
        if (startCB == null) {
            uSDKLogger.i("CTL", "CLOUD", "userStart callback is null,so give up this callback.");
        } else {
            CallbackUtils.simpleCallback(startCB, ret);
        }
    }

    /**
     * Only CREATED can start, so a second start while STARTED returns ERR_MODULE_UNSTARTED. The
     * state moves to STARTED only when the native result maps to OK.
     */
    private ErrorConst tryStartService() {
        if (serviceState != ServiceState.CREATED) {
            return ErrorConst.ERR_MODULE_UNSTARTED;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("CTL", "CLOUD", "tryStart error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryStart.");
        int ret = cloudControl.startUser();
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryStart ret %d.", ret);

        ErrorConst errorConst = ErrorConst.getErrorConstById(ret);
        if (errorConst == ErrorConst.RET_USDK_OK) {
            serviceState = ServiceState.STARTED;
        }
        return errorConst;
    }

    public void stopService(final ErrorCallback stopCB) {
        MessageCommunication.getInstance().getHandler().post(() -> reportStopResult(stopCB));
    }

    private void reportStopResult(ErrorCallback stopCB) {
        ErrorConst ret = tryStopService();
        if (stopCB == null) {
            uSDKLogger.i("CTL", "CLOUD", "userStop callback is null,so give up this callback.");
        } else {
            CallbackUtils.simpleCallback(stopCB, ret);
        }
    }

    /**
     * Only STARTED can stop. The state returns to CREATED when the native result maps to OK,
     * leaving the session ready for another start or a delete.
     */
    private ErrorConst tryStopService() {
        if (serviceState != ServiceState.STARTED) {
            return ErrorConst.ERR_MODULE_STOPPED;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("CTL", "CLOUD", "tryStop error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryStop");
        int ret = cloudControl.stopUser();
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryStop ret %d.", ret);

        ErrorConst errorConst = ErrorConst.getErrorConstById(ret);
        if (errorConst == ErrorConst.RET_USDK_OK) {
            serviceState = ServiceState.CREATED;
        }
        return errorConst;
    }

    public void connectDevice(final String devId, final String uplusId,
                              final boolean needProperty, final ErrorCallback connectCB) {
        // Posted so that the blocking login runs on the handler thread; the callback is called
        // there with the result.
        MessageCommunication.getInstance().getHandler().post(() -> doConnectDevice(devId, uplusId, needProperty, connectCB));
    }

    private void doConnectDevice(String devId, String uplusId, boolean needProperty,
                                 ErrorCallback connectCB) {
        ErrorConst ret = tryConnectDevice(devId, uplusId, needProperty, connectCB);
        if (connectCB == null) {
            uSDKLogger.i("CTL", "CLOUD", "connectDevice callback is null,so give up this callback.");
        } else {
            CallbackUtils.simpleCallback(connectCB, ret);
        }
    }

    /**
     * Requires STARTED and a known device. Under the device lock, the property flag is stored even
     * for a device that is already connected, which then returns OK without a new login. Otherwise
     * device.connect runs before the native login, and the device is marked connected only when
     * the login returns OK.
     */
    protected ErrorConst tryConnectDevice(String devId, String uplusId, boolean needProperty,
                                          ErrorCallback connect) {
        if (serviceState != ServiceState.STARTED) {
            return ErrorConst.ERR_MODULE_UNSTARTED;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("CTL", "CLOUD", "tryConnectDevice error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        AbsControlDevice device = getDevice(devId);
        if (device == null) {
            uSDKLogger.e("CTL", "CLOUD", "try to connect a not find device<id=%s>!!", devId);
            return ErrorConst.ERR_USDK_DEVICE_NOT_FOUND;
        }

        synchronized (device.getLock()) {
            device.setNeedProperty(needProperty);

            // if connected return ok
            if (device.isConnected()) {
                uSDKLogger.d("CTL", "CLOUD", "try connect connected device id : %s, return ok", devId);
                return ErrorConst.RET_USDK_OK;
            }

            device.connect(connect);
            uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryConnectDevice(%s,%s).", devId, uplusId);
            int ret = cloudControl.loginDevice(devId, uplusId);
            uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryConnectDevice(%s,%s) ret %d.", devId, uplusId, ret);

            if (ret == ErrorConst.RET_USDK_OK.getErrorId()) {
                device.setConnected(true);
            }
            return ErrorConst.getErrorConstById(ret);
        }
    }

    public void disconnectDevice(final String devId, final ErrorCallback disconnectCB) {
        MessageCommunication.getInstance().getHandler().post(() -> reportDisconnectResult(devId, disconnectCB));

    }

    /**
     * After a successful disconnect the device is cleared as well; this happens outside the device
     * lock taken in tryDisconnectDevice.
     */
    private void reportDisconnectResult(String devId, ErrorCallback disconnectCB) {
        ErrorConst ret = tryDisconnectDevice(devId, disconnectCB);
        if (ErrorConst.RET_USDK_OK == ret) {
            AbsControlDevice device = devices.get(devId);
            if (device != null) device.disconnectAndClear();
        }

        if (disconnectCB == null) {
            uSDKLogger.w("CTL", "CLOUD", "disConnect callback is null,so give up this callback.");
        } else {
            CallbackUtils.simpleCallback(disconnectCB, ret);
        }
    }

    /**
     * No service-state gate applies: an unconnected device returns OK at once, and with state NONE
     * the device is marked disconnected locally, because there is no native session to log out of.
     * In other cases device.disconnect runs before the native logout.
     */
    protected ErrorConst tryDisconnectDevice(String devId, ErrorCallback disconnect) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("CTL", "CLOUD", "tryDisConnectDevice error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        AbsControlDevice device = getDevice(devId);
        if (device == null) {
            uSDKLogger.e("CTL", "CLOUD", "try to disconnect a not find device<id=%s>!!", devId);
            return ErrorConst.ERR_USDK_DEVICE_NOT_FOUND;
        }

        synchronized (device.getLock()) {
            // if not connected return ok
            if (!device.isConnected()) {
                uSDKLogger.d("CTL", "CLOUD", "try disconnect un connect device id : %s, return ok", devId);
                return ErrorConst.RET_USDK_OK;
            }

            if (serviceState == ServiceState.NONE) {
                device.setConnected(false);
                return ErrorConst.RET_USDK_OK;
            }

            device.disconnect(disconnect);
            uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryDisConnectDevice(%s)", devId);
            int ret = cloudControl.logoutDevice(devId);
            uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryDisConnectDevice(%s) ret %d.", devId, ret);

            // The device stays marked connected when the native logout fails, so a later
            // disconnect tries again.
            if (ret == ErrorConst.RET_USDK_OK.getErrorId()) {
                device.setConnected(false);
            }
            return ErrorConst.getErrorConstById(ret);
        }
    }

    /**
     * Reads are delegated to the base helper with the cloud sender; timeouts and traces pass
     * through unchanged.
     */
    @Override
    public void queryAttribute(String devId, String subDevId,
                                    List<Integer> route, String attrName,
                                    int timeoutSec, Trace diTrace, ICallback<String> callback) {
        readDeviceAttribute(cloudControl, devId, subDevId, route, attrName, timeoutSec, diTrace, callback);
    }

    @Override
    public void setAttribute(String devId, String subDevId,
                                     List<Integer> route, String attrName,
                                     String attrValue, int timeoutSec,
                                     Trace diTrace, ICallback<Void> callback) {
        writeDeviceAttribute(cloudControl, devId, subDevId, route, attrName, attrValue, timeoutSec, diTrace, callback);
    }

    @Override
    public void invokeOperation(String devId, String subDevId, List<Integer> route,
                                    String opName, List<DeviceArgument> args, int timeoutSec,
                                    Trace diTrace, String urn, ICallback<Void> callback) {
        execDeviceOperation(cloudControl, devId, subDevId, route, opName, args, timeoutSec, diTrace, urn, callback);
    }

    @Override
    protected uSDKError checkDeviceState(AbsControlDevice device) {
        uSDKError ret = super.checkDeviceState(device);
        if (ret.matches(ErrorConst.RET_USDK_OK)) {
            ret = ErrorConst.RET_USDK_OK.toError();
        }
        return ret;
    }

    @Override
    public void getDeviceBindInfo(String devId, String ip, int port,
                                  String token, String security, DeviceType protocolType,
                                  boolean isNeedTrace, TraceNode srNode,
                                  DeviceBindInfoListener listener) {
        // The cloud channel does not provide bind info. ERR_USDK_NOT_SUPPORT is reported on a
        // TaskExecutor thread, so the listener is never called before this method returns.
        TaskExecutor.getInstance().execute(() -> reportBindInfoNotSupported(listener));

    }

    private static void reportBindInfoNotSupported(DeviceBindInfoListener listener) {
        if (listener != null) {
            listener.onDeviceBindInfoGet(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
        } else {
            uSDKLogger.w("CTL", "CLOUD", "getDeviceBindInfo callback is null,so give up callback");
        }
    }

    @Override
    public void queryNetworkQuality(String devId, int timeout, Trace diTrace,
                                ICallback<NetworkQualityInfo> callback) {
        getNetworkQuality(cloudControl, devId, timeout, diTrace, callback);
    }

    @Override
    public void queryDeviceState(String devId, ErrorCallback callback) {
        getDeviceState(cloudControl, devId, callback);
    }

    private static void reportNotLocal(ErrorCallback errorCallback) {
        CallbackUtils.simpleCallback(errorCallback, ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
    }

    /**
     * Reports ERR_USDK_DEVICE_NOT_LOCAL asynchronously on a TaskExecutor thread.
     */
    public void queryNotLocal(ErrorCallback errorCallback) {
        TaskExecutor.getInstance().execute(() -> reportNotLocal(errorCallback));
    }


    public long getNativeHandle() {
        // Handle of the native cloud session, as held by cloudControl.
        return cloudControl.getHandle();
    }

    @Override
    protected boolean isModuleStarted() {
        // True for CREATED and STARTED, and false for NONE and for the unset state before
        // createService.
        return ServiceState.CREATED == serviceState || ServiceState.STARTED == serviceState;
    }

    @Override
    public int getChannelType() {
        // Fixed channel type for this service; it is also written as "pipe" in the trace nodes
        // from onTraceCallback.
        return 1;
    }

    @Override
    public String getOpListTag() {
        return "OPRST";
    }

    @Override
    public String getAckListTag() {
        return "ACKRST";
    }

    @Override
    protected int getUnknownErrorCode() {
        return defaultErrorCode;
    }

    /**
     * Linear scan for the first channel whose id matches. 0 is returned when none is found, and
     * since only positive handles are stored, 0 also means no open connection.
     */
    private long getHandleByChannel(String channelId) {
        for (CloudChannel resInfo : resourceMap.values()) {
            if (resInfo != null && resInfo.getChannelId().equals(channelId)) {
                return resInfo.getHandle();
            }
        }

        return 0;
    }

    /**
     * A second network observer, separate from connectStatusListener; it reconnects resource
     * channels on every status that reports a connection.
     */
    private void registerConnectListener() {
        NetworkMonitor.getInstance().register(ServiceConfig.getInstance().getContext(), this::resubscribeIfConnected);
    }

    private void resubscribeIfConnected(NetworkStatus status) {
        if (status.isConnected()) {
            resubscribeResources();
        }
    }

    /**
     * NONE follows a delete, CREATED follows a create or stop, and STARTED follows a successful
     * start. A null value means createService has not yet succeeded.
     */
    enum ServiceState {
        NONE,
        CREATED,
        STARTED
    }

    private static class SingletonHolder {
        private static final CloudControlService INSTANCE = new CloudControlService();
    }

    /**
     * Reuses an open channel that has the same channel id, and otherwise connects a new one. For
     * example, subscribing r1 and then r2 on one channel connects once, say as handle 7, then
     * stores {7: [r1]}, then adds r2 under 7 without a second connect. The native subscribe uses
     * that handle either way.
     */
    private ErrorConst subscribeResourceNative(String devId, DeviceOperResp operResp, String resName) {
        long handle = getHandleByChannel(operResp.getChannelId());
        if (handle == 0) {
            handle = resourceService.connect(ServiceConfig.getInstance().getClientId(), operResp.getAddr(),
                    operResp.getPort(), operResp.getChannelId(), operResp.getPassword());
            // A non-positive handle from connect is a native error code and is returned as such.
            if (handle <= 0) {
                return ErrorConst.getErrorConstById((int) handle);
            } else {
                // A new handle normally has no entry; the map entry is created on first use and
                // then records each resource name.
                CloudChannel resInfo = resourceMap.get(handle);
                if (resInfo == null) {
                    resInfo = new CloudChannel();
                    resInfo.setChannelId(operResp.getChannelId());
                    resInfo.setAddr(operResp.getAddr());
                    resInfo.setPort(operResp.getPort());
                    resInfo.setPassword(operResp.getPassword());
                    resInfo.setHandle(handle);
                    resInfo.setDevId(devId);
                    resInfo.setResNameList(new ArrayList<>());
                    resourceMap.put(handle, resInfo);
                }
                resInfo.addResource(resName);
            }
        } else {
            CloudChannel existing = resourceMap.get(handle);
            if (existing != null) {
                existing.addResource(resName);
            }
        }

        // The name is recorded in the channel before the native subscribe, so it stays listed even
        // when the subscribe fails.
        int ret = resourceService.subscribeResource(handle, resName);
        return ErrorConst.getErrorConstById(ret);
    }

    private void subscribeResourceTask(String devId, DeviceOperResp operResp, String resName,
                                       ResourceCallback<CloudChannel> callback) {
        // The native connect and subscribe run in doInBackground. The outcome, and the channel
        // found again by its channel id, are reported from onPostExecute; a channel missing at
        // that point is reported as ERR_INTERNAL.
        new AsyncExecutor<Void, Void, ErrorConst>(-2) {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return subscribeResourceNative(devId, operResp, resName);
            }

            @Override
            protected void onPostExecute(ErrorConst errorConst) {
                if (null != callback) {
                    if (errorConst != ErrorConst.RET_USDK_OK) {
                        callbackWithError(errorConst, callback);
                    } else {
                        CloudChannel info = resourceMap.get(getHandleByChannel(operResp.getChannelId()));
                        if (null == info) {
                            callbackWithError(ErrorConst.ERR_INTERNAL, callback);
                        } else {
                            callback.onResult(info);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Every channel is reconnected and all of its recorded names are subscribed again under the
     * new handle. A channel whose reconnect returns a non-positive handle is not put back, so its
     * entry and names are dropped. Failures of individual subscribes are only logged.
     */
    private void resubscribeResources() {
        if (null == resourceMap || 0 == resourceMap.size()) {
            return;
        }

        new AsyncExecutor<Void, Void, Void>(-2) {
            @Override
            protected Void doInBackground(Void... params) {
                // A copy is taken before clearing because the loop puts channels back under new
                // handles, and the old handle keys must not remain.
                Map<Long, CloudChannel> tempResMap = new HashMap<>(resourceMap);
                resourceMap.clear();

                for (CloudChannel resInfo : tempResMap.values()) {
                    if (null != resInfo) {
                        resourceService.disconnect(resInfo.getHandle());
                        long handle = resourceService.connect(ServiceConfig.getInstance().getClientId(),
                                resInfo.getAddr(), resInfo.getPort(), resInfo.getChannelId(),
                                resInfo.getPassword());

                        if (handle > 0) {
                            resInfo.setHandle(handle);
                            for (String res : resInfo.getResNameList()) {
                                int ret = resourceService.subscribeResource(resInfo.getHandle(), res);
                                uSDKLogger.d("CTL", "P2P", "reSubscribe handle:%d, res:%s, return:%d",
                                        resInfo.getHandle(), res, ret);
                            }
                            resourceMap.put(handle, resInfo);
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * The module state, the device and resName are checked first. The device is then asked for
     * "getResInfo" with resName as both argument name and value; its answer supplies the channel
     * address, port, id and password used for the P2P connection.
     */
    public void subscribeResource(final String devId, final String resName,
                                  final ResourceCallback<CloudChannel> callback) {
        if (!isModuleStarted()) {
            callbackWithError(ErrorConst.ERR_MODULE_UNSTARTED, callback);
            return;
        }

        AbsControlDevice device = devices.get(devId);
        if (device == null) {
            uSDKLogger.e("CTL", "P2P", "subscribeResource device not found in deviceMap ");
            callbackWithError(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND, callback);
            return;
        }

        if (resName == null) {
            uSDKLogger.e("CTL", "P2P", "subscribeResource resName is null ");
            callbackWithError(ErrorConst.ERR_USDK_INVALID_PARAM, callback);
            return;
        }

        Trace diTrace = Trace.createDITrace();
        OpackTraceRecorder opAck = new OpackTraceRecorder(diTrace, "getResInfo", device);

        DeviceOperReq req = createDeviceOperReq();
        req.setNativeSender(cloudControl);
        req.setDevId(devId);
        req.setOp("getResInfo");

        ArrayList<OperArgs> args = new ArrayList<>(1);
        args.add(new OperArgs(resName, resName));
        req.setArgs(args);

        req.setTimeout(15);
        // Unlike the cache requests, a missing trace leaves the traceId null instead of empty.
        req.setTraceId(diTrace == null ? null : diTrace.getTraceId());

        RequestSubmitter.getInstance().send(req, 15,
                (BasicResp resp) -> onSubscribeResourceResult(opAck, callback, devId, resName, resp));
    }

    /**
     * A nonzero errNo is mapped directly with getErrorConstById rather than through RespConverter.
     * On success, the native connect and subscribe move to a background task.
     */
    private void onSubscribeResourceResult(OpackTraceRecorder opAck, ResourceCallback callback,
                                           String devId, String resName, BasicResp resp) {
        DeviceOperResp operResp = (DeviceOperResp) resp;
        opAck.reportOpack(new uSDKError(operResp.getErrNo()));
        if (operResp.getErrNo() != 0) { //非正常返回
            callbackWithError(ErrorConst.getErrorConstById(operResp.getErrNo()), callback);
        } else {
            subscribeResourceTask(devId, operResp, resName, callback);
        }
    }

    public void unsubscribeResource(final String devId, final String resName, ErrorCallback callback) {
        MessageCommunication.getInstance().getHandler().post(() -> unsubscribeResourceNative(devId, resName, callback));
    }

    /**
     * Runs on the handler thread. The channel is found by devId and resource name; if several
     * match, the last one iterated wins, and no match gives ERR_INTERNAL. The native unsubscribe
     * result is not checked, and when a channel loses its last name it is disconnected and removed
     * from the map.
     */
    private void unsubscribeResourceNative(String devId, String resName, ErrorCallback callback) {
        CloudChannel resInfo = null;
        for (CloudChannel temp : resourceMap.values()) {
            if (temp.getDevId().equals(devId) && temp.getResNameList().contains(resName)) {
                resInfo = temp;
            }
        }

        if (resInfo == null) {
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_INTERNAL);
            return;
        }

        resourceService.unsubscribeResource(resInfo.getHandle(), resName);
        resInfo.removeResource(resName);
        if (resInfo.getResNameList().isEmpty()) {
            resourceService.disconnect(resInfo.getHandle());
            resourceMap.remove(resInfo.getHandle());
        }

        CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
    }

    /**
     * Sends an HTTPS POST through uAccount, with the device id as the body, the session token and
     * a 30-second timeout. Both the failure and the HTTP-error paths report
     * ERR_USDK_CLOUD_COMMON_ERROR, carrying the server's retCode and retInfo.
     */
    public void checkFirmwareVersion(String devId, ICallback<FOTAInfo> callback) {
        String url = "https://" + ServiceConfig.getInstance().getUwsHost() + "/ota/v1/protected/fota/checkDevFMVersion";
        CustomReqInfo reqInfo = new CustomReqInfo();
        reqInfo.setUrl(url);

        Map<String, Object> bodes = new HashMap<>(2);
        bodes.put("deviceId", devId);

        reqInfo.setBody(bodes);
        reqInfo.setToken(ServiceConfig.getInstance().getToken());
        reqInfo.setRequestType(HttpRequestType.POST);
        reqInfo.setHttps(true);
        reqInfo.setNotUwsType(false);
        reqInfo.setTimeout(30L);

        IAccountListener accountListener = new IAccountListener() {
            @Override
            public void onResponseSuccess(Object lightData) {
                String data = (String) lightData;

                DevCheckFWVerResp resp = null;
                try {
                    // The firmware data is read from the "devFWVersionDto" field of the response
                    // JSON.
                    resp = JsonHelper.fromJson(JsonHelper.parseJson(data).getString("devFWVersionDto"),
                            DevCheckFWVerResp.class);
                } catch (Exception e) {
                    uSDKLogger.w("checkBoardFOTAInfo result parse to json error -> %s", e);
                } finally {
                    // Runs in finally, so a parse exception still reports: resp stays null,
                    // toFotaInfo returns null, and the callback gets ERR_INTERNAL.
                    FOTAInfo info = toFotaInfo(resp);
                    if (info == null) {
                        CallbackUtils.failureCallback(callback, ErrorConst.ERR_INTERNAL.toError());
                    } else {
                        CallbackUtils.successCallback(callback, info);
                    }
                }
            }

            @Override
            public void onResponseFailed(RespCommonModel respCommonModel) {
                uSDKError error = new uSDKError(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.getErrorId());
                error.setRetCode(respCommonModel.getRetCode());
                error.setRetInfo(respCommonModel.getRetInfo());
                CallbackUtils.failureCallback(callback, error);
            }

            @Override
            public void onHttpError(RespCommonModel respCommonModel) {
                uSDKError error = new uSDKError(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.getErrorId());
                error.setRetCode(respCommonModel.getRetCode());
                error.setRetInfo(respCommonModel.getRetInfo());
                CallbackUtils.failureCallback(callback, error);
            }
        };
        uAccount.getSingleInstance().sendCustomRequest(ServiceConfig.getInstance().getContext(),
                reqInfo, accountListener);
    }

    private FOTAInfo toFotaInfo(DevCheckFWVerResp resp) {
        return null == resp ? null : new FOTAInfo.Builder().setResponse(resp).build();
    }

    /**
     * Returns null for a null response. With errNo 0 the error comes from the device's upgrade
     * error number; otherwise the response error is converted through RespConverter.
     */
    private FOTAStatusInfo toFotaStatusInfo(FetchFotaStatusResp json) {
        FOTAStatusInfo info = null;
        if (null != json) {
            uSDKError errorCode = null;
            if (json.getErrNo() == 0) {
                errorCode = new uSDKError(json.getUpgradeErrNo());
            } else {
                errorCode = RespConverter.toError(json);
            }
            info = new FOTAStatusInfo(json.getStatus(), errorCode);
        }
        return info;
    }

    /**
     * An empty or null devId fails at once. The request carries a new traceId and a 15-second
     * timeout, but uses the send overload that takes no timeout.
     */
    public void fetchFotaStatus(String devId, ICallback<FOTAStatusInfo> callback) {
        if (TextUtils.isEmpty(devId)) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        FetchFotaStatusReq req = new FetchFotaStatusReq();
        req.setTimeout(15);
        req.setDevId(devId);
        req.setNativeSender(cloudControl);
        req.setTraceId(TraceIdGenerator.generate());

        RequestSubmitter.getInstance().send(req, (BasicResp resp) -> onFetchFotaStatusResult(callback, resp));
    }

    /**
     * The response error is checked first, and the status is converted only when it matches OK. A
     * null conversion is reported as ERR_INTERNAL.
     */
    private void onFetchFotaStatusResult(ICallback callback, BasicResp resp) {
        uSDKError errorCode = RespConverter.toError(resp);
        if (!errorCode.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.failureCallback(callback, errorCode);
        } else {
            FOTAStatusInfo info = toFotaStatusInfo((FetchFotaStatusResp) resp);
            if (info == null) {
                CallbackUtils.failureCallback(callback, ErrorConst.ERR_INTERNAL.toError());
            } else {
                CallbackUtils.successCallback(callback, info);
            }
        }
    }

    /**
     * Checks run in order: missing info, empty devId, then isNeedFOTA, each failing with its own
     * error. The digest, key and package URL from the earlier firmware check are copied into the
     * request, with 15-second request and FOTA timeouts.
     */
    public void startBoardFota(String devId, FOTAInfo info, ICallback<Void> callback) {
        if (info == null) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_FOTA_INFO_IS_NULL.toError());
            return;
        }

        if (TextUtils.isEmpty(devId)) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (!info.isNeedFOTA()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DONT_NEED_FOTA.toError());
            return;
        }

        BoardFOTAReq req = new BoardFOTAReq();
        req.setNativeSender(cloudControl);
        req.setDevId(devId);
        req.setTimeout(15);
        req.setFotaTimeout(15);

        req.setDigestAlg(info.getDigestAlg());
        req.setDigest(info.getDigest());
        req.setUrl(info.getUpgradePackageURL());
        req.setKeyAlg(info.getKeyAlg());
        req.setKey(info.getKey());

        req.setTraceId(TraceIdGenerator.generate());

        RequestSubmitter.getInstance().send(req, 15, (BasicResp resp) -> onBoardFotaResult(callback, resp));
    }

    private static void onBoardFotaResult(ICallback callback, BasicResp resp) {
        uSDKError errorCode = RespConverter.toError(resp);
        if (errorCode.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.successCallback(callback, null);
        } else {
            CallbackUtils.failureCallback(callback, errorCode);
        }
    }

    /**
     * Uses the trace's id, or a generated one when no trace is given. The gate uses the
     * client-side cloudState from notifications, not the CAE state, and fails on the calling
     * thread without sending anything.
     */
    public void openBindTimeWindow(Trace diTrace, ICallback<Void> cb) {
        String traceId = null;
        if (diTrace == null) {
            traceId = TraceIdGenerator.generate();
        } else {
            traceId = diTrace.getTraceId();
        }
        if (getCloudState() != ConnectStatus.CONNECTED) {//直接返回网络异常
            cb.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
            return;
        }
        OpenBindTimeWindowReq req = new OpenBindTimeWindowReq();
        req.setTimeout(15);
        req.setTraceId(traceId);
        req.setNativeSender(cloudControl);
        RequestSubmitter.getInstance().send(req, 15, (BasicResp resp) -> onOpenBindTimeWindowResult(cb, resp));
    }

    private static void onOpenBindTimeWindowResult(ICallback cb, BasicResp resp) {
        uSDKError err = RespConverter.toError(resp);
        // The converted error is logged on every response, including successful ones.
        uSDKLogger.d("CTL", "CLOUD", "bind camera open user window error : %s", err);
        if (err.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.successCallback(cb, null);
        } else {
            CallbackUtils.failureCallback(cb, err);
        }
    }

    @Override
    protected String getModuleName() {
        // Module name "cloud", returned to the base class.
        return "cloud";
    }

}
