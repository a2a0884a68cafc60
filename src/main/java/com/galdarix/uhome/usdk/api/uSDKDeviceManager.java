/*
 * Keeps the process-wide table of uSDKDevice objects and the app's session with the cloud gateway,
 * and wraps the configuration, bind and unbind flows around them. Devices enter the table through
 * enhanceDevice, which the search, local-control, cloud-user and smart-device listeners reach via
 * addDeviceByInfo and addDeviceById. They leave it through each device's delete listener or
 * clearDevices, and getDeviceList filters them by visibility and interested types. Gateway login
 * and logout run in AsyncExecutor background tasks that block on LinearActuator waits, with
 * connectState recording whether the session came from an app token or a pushed auth token. Soft
 * AP, SmartLink and no-password configuration, plus bind and unbind, delegate to ConfigManager,
 * SoftApBind, SmartLinkBinder and DeviceBinder and report back through the caller's callback.
 */
package com.galdarix.uhome.usdk.api;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.RespModel;
import com.galdarix.uhome.account.model.uacmodel.UacDevice;
import com.galdarix.uhome.account.model.uacmodel.UacDeviceModulesInfo;
import com.galdarix.uhome.account.model.uacmodel.UacModulesInfoItem;
import com.galdarix.uhome.config.model.ConfigManager;
import com.galdarix.uhome.config.model.DeviceConfigInfo;
import com.galdarix.uhome.control.base.SubDeviceIds;
import com.galdarix.uhome.control.base.device.DeviceCloudApi;
import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.control.cloud.api.CloudClient;
import com.galdarix.uhome.control.cloud.api.CloudUserListener;
import com.galdarix.uhome.control.cloud.api.ConnectStatus;
import com.galdarix.uhome.control.local.api.IntListListener;
import com.galdarix.uhome.control.local.service.LocalControlService;
import com.galdarix.uhome.search.device.ControlListener;
import com.galdarix.uhome.search.device.DeviceScanListener;
import com.galdarix.uhome.search.device.ScanDevice;
import com.galdarix.uhome.search.device.SearchController;
import com.galdarix.uhome.search.device.SearchManager;
import com.galdarix.uhome.smart.api.SmartDevice;
import com.galdarix.uhome.smart.api.SmartDeviceManager;
import com.galdarix.uhome.smart.api.interfaces.DeviceManagerListener;
import com.galdarix.uhome.trace.api.BindTraceFactory;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.api.TraceUtil;
import com.galdarix.uhome.trace.span.TraceSystem;
import com.galdarix.uhome.usdk.api.interfaces.DeviceListProcessor;
import com.galdarix.uhome.usdk.api.interfaces.IDeviceScanListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKConfigCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSmartLinkCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSoftApCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSoftApDeviceConfigInfoCallback;
import com.galdarix.uhome.usdk.internal.NetworkTracer;
import com.galdarix.uhome.usdk.internal.SdkCallback;
import com.galdarix.uhome.usdk.internal.SdkCallbackWithFlag;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;
import com.galdarix.uhome.usdk.base.annotation.LegacyApi;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.VersionInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.utils.DirectoryProvider;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.bind.BindCallbackAdapter;
import com.galdarix.uhome.usdk.bind.DeviceBinder;
import com.galdarix.uhome.usdk.bind.SmartLinkBindInfo;
import com.galdarix.uhome.usdk.bind.SmartLinkBinder;
import com.galdarix.uhome.usdk.bind.SoftApBind;
import com.galdarix.uhome.usdk.bind.SoftApBindInfo;
import com.galdarix.uhome.usdk.support.CallbackWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备管理器，管理整个系统的设备资源<br/>
 * 功能特性：<br/>
 * 1.维护设备列表<br/>
 * 2.提供设备列表，以及设备信息的查询、更新方法<br/>
 */
public class uSDKDeviceManager {

    /**
     * Records who opened the current gateway session: STATE_NO means none, STATE_USER means the
     * app's token through connectToGateway or connectToCloud, and STATE_SDK means an auth token
     * pushed through onAuthToken and connected by connectWithAuthToken. tryConnectToGateway and
     * onAuthToken use it to decide whether a new token replaces the session, is rejected, or is
     * ignored.
     */
    private enum ConnectState{STATE_NO,STATE_USER,STATE_SDK}

    /**
     * Picks the device selector, then subscribes to the search and local-control services. The
     * cloud listener is attached only once a CloudClient opens in tryConnectToGateway, and the
     * smart-device listener only when registerSmartListener is called.
     */
    private uSDKDeviceManager(){
        initDeviceSelector();
        registerSearchListener();
        registerLocalListener();
    }

    /**
     * SingletonHolder is initialised on first access, so the constructor runs once, under the
     * JVM's class-initialisation lock, the first time this method is called.
     */
    public static uSDKDeviceManager getSingleInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 单例访问设备管理器
     */
    private static class SingletonHolder {
        private static uSDKDeviceManager instance = new uSDKDeviceManager();
    }

    /**
     * The choice follows VersionInfo.isSafeType(). releaseDeviceManager tests the same flag when
     * it detaches the smart-device listener, so both places must change together.
     */
    private void initDeviceSelector () {
        if (VersionInfo.getInstance().isSafeType()) {
            deviceSelector = new NoumenonDeviceSelector();
        } else {
            deviceSelector = new DefaultDeviceSelector();
        }
    }

    /**
     * Null until tryConnectToGateway opens a client, and set back to null by onCloudUserDeleted.
     * refreshDeviceList, tryDisconnectToGateway and getCloudState branch on whether it is null.
     */
    private CloudClient cloudUser;
    /**
     * True from stopBleSearch until the next startBleSearch. Both set it only when the SDK is
     * started.
     */
    private final AtomicBoolean searchPaused = new AtomicBoolean(false);

    /**
     * Only stored and returned by getDeviceManagerListener; no event in this class is delivered
     * through it.
     */
    private IuSDKDeviceManagerListener deviceManagerListener;

    /**
     * Copies the device id, uplus id and BLE device id into a BaseInfo. A null input is logged and
     * yields null rather than throwing.
     */
    private uSDKDevice.BaseInfo parseDeviceInfo(DeviceInfo deviceInfo) {
        uSDKDevice.BaseInfo info = null;
        if (deviceInfo == null) {
            uSDKLogger.e("parse a NULL DeviceInfo 2 uSDKDeviceBaseInfo!!");
        } else {
            info = new uSDKDevice.BaseInfo(deviceInfo.getDevId(), deviceInfo.getUplusId(), deviceInfo.getBleDevId());
        }
        return info;
    }

    /**
     * Last non-empty token read from SmartDeviceManager when a smart device is added or removed.
     * releaseDeviceManager resets it to null.
     */
    private String smartDevicePrefix;
    /**
     * Set only by initUserGateWayDomain and read only by connectWithAuthToken. Until it is set,
     * the domain is empty and the port is 0, so tryConnectToGateway returns
     * ERR_USDK_INVALID_PARAM.
     */
    private String userGatewayDomain;
    private int userGatewayPort;
    /**
     * Bridges SmartDeviceManager events into the device table and drives the auth-token gateway
     * session. It takes effect only after registerSmartListener adds it.
     */
    private DeviceManagerListener smartDeviceListener = new DeviceManagerListener() {
        @Override
        public void onStateChanged(int i) {

        }

        @Override
        public void onDeviceAdded(String devId) {
            String uplusId = SmartDeviceManager.getInstance().getToken();
            // The prefix is replaced when it is still empty, or when the new token is non-empty
            // and differs. For example, with prefix "A" a token of "B" replaces it, while a null
            // or empty token keeps "A".
            if (TextUtils.isEmpty(smartDevicePrefix)
                    || (!TextUtils.isEmpty(uplusId) && !smartDevicePrefix.equals(uplusId))) {
                smartDevicePrefix = uplusId;
                uSDKLogger.d("onDeviceAdd mSmartDevicePrifix : " + smartDevicePrefix);
            }
            uSDKLogger.d("uSDKDeviceManager : onDeviceAdd " + devId);
            handleSmartDeviceAdd(devId);
        }

        @Override
        public void onDeviceRemoved(String devId) {
            String uplusId = SmartDeviceManager.getInstance().getToken();
            if (TextUtils.isEmpty(smartDevicePrefix)
                    || (!TextUtils.isEmpty(uplusId) && !smartDevicePrefix.equals(uplusId))) {
                smartDevicePrefix = uplusId;
                uSDKLogger.d("onDeviceRemove mSmartDevicePrifix : " + smartDevicePrefix);
            }
            uSDKLogger.d("uSDKDeviceManager : onDeviceRemove " + devId);
            // Uses an exact map lookup rather than getDevice's suffix match. The device is kept in
            // the table and only its NET_NOUMENON channel is cleared.
            uSDKDevice device = deviceMap.get(devId);
            if (device == null) {
                uSDKLogger.e("device map have no this device" + devId);
            } else {
                device.updateControlDevice(null,uSDKDeviceNetTypeConst.NET_NOUMENON);

            }
        }

        @Override
        public void onAuthToken(int type, String deviceToken) {
            uSDKLogger.d("onAuthToken connectToGateway type<%s>", type);
            // In STATE_NO, type 0 is ignored with a warning and any other type opens an auth-token
            // session. In STATE_SDK, type 1 with an unchanged token does nothing, and with a
            // changed token it disconnects and then reconnects. Type 0 disconnects only. In
            // STATE_USER nothing happens, so an app-token session is never disturbed here.
            if (connectState == ConnectState.STATE_NO) {
                if (type == 0) {
                    uSDKLogger.w("invoke direct auth before authed");
                } else {
                    connectWithAuthToken(deviceToken, result -> logAuthResult(result));
                }
            } else if (connectState == ConnectState.STATE_SDK) {
                if (type == 1) {
                    // The comparison ignores case. A null token counts as changed and leads to the
                    // disconnect-and-reconnect path.
                    if (deviceToken != null && deviceToken.equalsIgnoreCase(ServiceConfig.getInstance().getToken())) {
                        uSDKLogger.d("onAuthToken REVOKE_AUTH_LOGOUT_LOGIN but token unchanged so return direct");
                    } else {
                        // The reconnect happens inside the disconnect callback, so the new session
                        // is attempted only after the old one has ended, and only if the
                        // disconnect reported RET_USDK_OK.
                        SdkCallback callback = new SdkCallback((value) -> onGatewayDisconnected(deviceToken, value));
                        disconnectToGateway(callback);
                    }
                } else if (type == 0) {
                    SdkCallback callback = new SdkCallback(null);
                    disconnectToGateway(callback);
                }
            }
        }

        // A failed disconnect leaves the old session in place and skips the reconnect.
        private void onGatewayDisconnected(String deviceToken, uSDKErrorConst value) {
            if (uSDKErrorConst.RET_USDK_OK == value) {
                connectWithAuthToken(deviceToken, result -> logConnectResult(result));
            }
        }

        private static void logConnectResult(uSDKErrorConst result) {
            uSDKLogger.d("onAuthToken connectToGateway result <%s>", result.getValue());
        }

        private static void logAuthResult(uSDKErrorConst result) {
            uSDKLogger.d("onAuthToken connectToGateway result <%s>", result.getValue());
        }
    };
    /**
     * Keyed by the id each device reports in storeDevice. The concurrent map lets listener threads
     * read without a lock, while enhanceDevice synchronizes on the map so that its look-up, create
     * and store steps happen as one unit.
     */
    private final ConcurrentHashMap<String, uSDKDevice> deviceMap = new ConcurrentHashMap<>();

    /**
     * 设备配置标志，控制配置停止
     */
    private AtomicBoolean configCanceled = new AtomicBoolean(false);

    /**
     * Writes configCanceled, which waitConfigDevice polls. stopNoPasswordConfigInternal sets it to
     * true, and sendNoPasswordConfig clears it on success and on every failure except "config in
     * progress".
     */
    private void setConfigCanceled(boolean b) {
        configCanceled.set(b);
    }

    /**
     * 是否保持本地连接
     */
    private AtomicBoolean keepLocalOnline = new AtomicBoolean(false);

    /**
     * 当前是否正在smartlink配网
     */
    private AtomicBoolean smartLinkInProgress = new AtomicBoolean(false);

    /**
     * Holds the callback wrapper of the SmartLink run that owns smartLinkInProgress, so
     * stopSmartLinkConfig can push a cancel failure into it. The wrapper's success and failure
     * handlers set it back to null when they release the flag.
     */
    private CallbackWrapper<uSDKDevice> smartLinkActuator;
    /**
     * Either a NoumenonDeviceSelector or a DefaultDeviceSelector, fixed at construction.
     * setKeepLocalOnline toggles it with setEnabled.
     */
    private DeviceListProcessor deviceSelector;

    /**
     * Device types used by getDeviceList to filter through DeviceAndPairUtils.filterByType.
     */
    private ArrayList<uSDKDeviceTypeConst> interestedDeviceTypes = new ArrayList<>();

    /**
     * Returns a copy, so callers cannot change the filter without going through
     * setInterestedDeviceTypes.
     */
    public ArrayList<uSDKDeviceTypeConst> getInterestedDeviceTypes() {
        return new ArrayList<>(interestedDeviceTypes);
    }

    /**
     * The list is cleared first, so passing null leaves the filter empty instead of keeping the
     * previous types.
     */
    public void setInterestedDeviceTypes(ArrayList<uSDKDeviceTypeConst> interestDeviceTypes) {
        interestedDeviceTypes.clear();
        if (interestDeviceTypes != null) {
            interestedDeviceTypes.addAll(interestDeviceTypes);
        }
    }

    /**
     * Changed only in the onPostExecute handlers of connectToGateway, connectWithAuthToken and
     * disconnectToGateway, and only when the result is RET_USDK_OK.
     */
    private ConnectState connectState = ConnectState.STATE_NO;

    /**
     * The checks run in a fixed order: parameters, then SDK started, then not on the main thread.
     * Only then is the gateway touched. The method is synchronized, so concurrent connect and
     * disconnect attempts on this manager run one after another.
     */
    private synchronized uSDKErrorConst tryConnectToGateway(String token, String domain,
            int port) {
        uSDKErrorConst errorConst;
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(token) || port < 1) {
            //无效的参数
            uSDKLogger.e("token, domain, port or remoteDevices is null or empty");
            errorConst = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        } else if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("tryConnectToGateway : sdk is not start,please start first!");
            errorConst = uSDKErrorConst.ERR_USDK_UNSTARTED;
        } else if (Looper.getMainLooper() == Looper.myLooper()) {
            //耗时操作只能在子线程中执行，不能在主线程中执行，避免阻塞界面
            uSDKLogger.e("checkConditions error, this thread is UI Thread!");
            errorConst = uSDKErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else {
            // An app token takes over an auth-token session. That session is ended first through
            // disconnectToGateway, waiting up to 5200 ms. Any result other than RET_USDK_OK,
            // including the timeout fallback, makes the whole call return ERR_INTERNAL.
            if (connectState == ConnectState.STATE_SDK) {
                uSDKLogger.i("user token cover the auth token");
                LinearActuator<uSDKErrorConst> actuator = new LinearActuator<>();
                errorConst = actuator.execute(() -> requestDisconnect(actuator),
                        uSDKErrorConst.ERR_USDK_TIMEOUT, 5200L);
                if (uSDKErrorConst.RET_USDK_OK != errorConst) {
                    uSDKLogger.e("user token cover the auth token fail!! error code : " + errorConst);
                    return uSDKErrorConst.ERR_INTERNAL;
                }
            }
            //this thread is not UI thread
            String lastToken = ServiceConfig.getInstance().getToken();
            // Reads the token stored before this call. A STATE_USER session with a different token
            // has to be disconnected before a new token is accepted, while the same token falls
            // through and succeeds.
            if (connectState == ConnectState.STATE_USER && lastToken != null
                    && !lastToken.equals(token)) {
                //必须在断开连接后重新连接才有效
                uSDKLogger.e("tryConnectToGateway error, gateway is connected with another token");
                errorConst = uSDKErrorConst.ERR_USDK_GATEWAY_IS_CONNECTED;
            } else {
                // With the same token, the existing client only requests the device list and the
                // reference is kept. A new client is opened only when cloudUser is null, so this
                // branch does not reopen it.
                if (cloudUser != null && lastToken != null
                        && lastToken.equals(token)) {
                    cloudUser.getDeviceList();
                }
                // The token is stored before CloudClient.open. registerCloudListener then attaches
                // the event bridge to the new client. If open throws, the call reports
                // ERR_USDK_INVALID_PARAM and cloudUser stays null.
                if (cloudUser == null) {
                    try {
                        ServiceConfig.getInstance().setToken(token);
                        cloudUser = CloudClient.open(ServiceConfig.getInstance().getOverseas(),
                                token, domain, port);
                        registerCloudListener();
                    } catch (Exception e) {
                        uSDKLogger.e("tryConnectGateway exception -> %s", e);
                        return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                    }
                }
                //保存网关地址
                NetworkTracer.getInstance().onUserLogin(domain);
                errorConst = uSDKErrorConst.RET_USDK_OK;
            }
        }

        return errorConst;
    }

    /**
     * Adapts disconnectToGateway's callback to the actuator, so the waiting thread in
     * tryConnectToGateway resumes with the disconnect result.
     */
    private void requestDisconnect(LinearActuator<uSDKErrorConst> actuator) {
        SdkCallback callback = new SdkCallback(actuator::setResult);
        disconnectToGateway(callback);
    }

    /**
     * 登陆网关
     *
     * @param token    token
     * @param domain   网关domain
     * @param port     网关port
     * @param callback 回调接口
     */
    @Deprecated
    public void connectToGateway(final String token, final String domain, final int port,
            final IuSDKCallback callback) {
        // The blocking connect runs in doInBackground. onPostExecute marks the session STATE_USER
        // only on RET_USDK_OK and then hands the code to the callback; a null callback is logged
        // and skipped.
        TraceUtil.trace("connectToCloudOld", callback);
        uSDKLogger.d("start connectToGateway. domain is " + domain + ",  port is "
                + port);
        new AsyncExecutor<Void, Void, uSDKErrorConst>() {
            @Override
            protected uSDKErrorConst doInBackground(Void... params) {
                return tryConnectToGateway(token, domain, port);
            }

            @Override
            protected void onPostExecute(uSDKErrorConst errorConst) {
                if (uSDKErrorConst.RET_USDK_OK == errorConst) {
                    connectState = ConnectState.STATE_USER;
                }
                if (callback != null) {
                    callback.onCallback(errorConst);
                } else {
                    uSDKLogger.w("connectToGateway callback is null,so give up this callback.");
                }
            }
        }.execute();
    }

    /**
     * 登陆网关
     *
     * @param token         token
     * @param domain        网关domain
     * @param port          网关port
     * @param remoteDevices 注册网关期望返回的设备列表
     * @param callback      回调接口
     */
    @Deprecated
    public void connectToGateway(String token, String domain, int port,
            List<uSDKDeviceInfo> remoteDevices, IuSDKCallback callback) {
        // remoteDevices is ignored; the call goes straight to the four-argument overload.
        connectToGateway(token, domain, port, callback);
    }

    /**
     * ------------------------------- 登出网关 --------------------------------------------------
     */

    /**
     * 退出网关操作，此操作会注销并关闭所有连接至本终端的设备设备
     *
     * @param callback 回调接口
     */
    @Deprecated
    public void disconnectToGateway(IuSDKCallback callback) {
        // On RET_USDK_OK, connectState returns to STATE_NO and a trace records the cloud state as
        // getCloudState sees it at that point. Other results leave the state unchanged and are
        // only passed to the callback.
        TraceUtil.trace("disconnectToCloudOld", callback);
        uSDKLogger.d("start disconnectToGateway.");
        new AsyncExecutor<Void, Void, uSDKErrorConst>() {
            @Override
            protected uSDKErrorConst doInBackground(Void... params) {
                return tryDisconnectToGateway();
            }

            @Override
            protected void onPostExecute(uSDKErrorConst errorConst) {
                if (uSDKErrorConst.RET_USDK_OK == errorConst) {
                    connectState = ConnectState.STATE_NO;
                    traceCloudState(Trace.createDITrace(), getCloudState(), String.valueOf(errorConst.getErrorId()));
                }
                if (callback != null) {
                    callback.onCallback(errorConst);
                } else {
                    uSDKLogger.w("disconnectToGateway is null,so give up this callback.");
                }
            }
        }.execute();
    }
    /**
     * Rejects a null user info or an empty token at once with ERR_USDK_INVALID_PARAM. Otherwise it
     * stores the token and user id in ServiceConfig and connects to the gateway host and port
     * configured there.
     */
    @ApiAnnotation
    public void connectToCloud(final uSDKUserInfo userInfo, final ICallback<Void> callback) {
        TraceUtil.trace("connectToCloud", callback);
        if (userInfo == null) {
            uSDKLogger.e("connectToCloud with null uSDKUserInfo");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
        } else if(TextUtils.isEmpty(userInfo.getUserToken())) {
            uSDKLogger.e("connectToCloud with null token");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
        } else {
            // This check has to come before setToken. Once the new token is stored,
            // tryConnectToGateway would compare it with itself and let a second user replace an
            // existing STATE_USER session.
            String lastToken = ServiceConfig.getInstance().getToken();
            if (connectState == ConnectState.STATE_USER && lastToken != null
                    && !lastToken.equals(userInfo.getUserToken())) {
                //必须在断开连接后重新连接才有效
                uSDKLogger.e("tryConnectToGateway error, gateway is connected with another token");
                CallbackUtils.failureCallback(callback, uSDKErrorConst.ERR_USDK_GATEWAY_IS_CONNECTED.toError());
                return;
            }
            ServiceConfig.getInstance().setToken(userInfo.getUserToken());
            ServiceConfig.getInstance().setUserId(userInfo.getUserID());
            connectToGateway(ServiceConfig.getInstance().getToken(),
                    ServiceConfig.getInstance().getGatewayHost(),
                    ServiceConfig.getInstance().getGatewayPort(),
                    new SdkCallbackWithFlag((result) -> invokeCallbackResult(callback, result)));
        }
    }

    /**
     * Maps the legacy error enum onto ICallback: RET_USDK_OK becomes a success with a null
     * payload, and any other code becomes a failure carrying that code's uSDKError.
     */
    private static void invokeCallbackResult(ICallback<Void> callback, uSDKErrorConst errorConst) {
        if (errorConst == uSDKErrorConst.RET_USDK_OK) {
            CallbackUtils.successCallback(callback, null);
        } else {
            CallbackUtils.failureCallback(callback, errorConst.toError());
        }
    }
    /**
     * Goes through the same disconnectToGateway path as the legacy API, so connectState and the
     * trace are updated the same way.
     */
    @ApiAnnotation
    public void disconnectToCloud(final ICallback<Void> callback) {
        TraceUtil.trace("disconnectToCloud", callback);
        disconnectToGateway(new SdkCallbackWithFlag((result)->notifyCallbackResult(callback,result)));
    }
    /**
     * Same mapping as invokeCallbackResult, used for the disconnect result.
     */
    private static void notifyCallbackResult(ICallback<Void> callback, uSDKErrorConst errorConst) {
        if (errorConst == uSDKErrorConst.RET_USDK_OK) {
            CallbackUtils.successCallback(callback, null);
        } else {
            CallbackUtils.failureCallback(callback, errorConst.toError());
        }
    }

    /**
     * Success is reported as soon as the list request is issued, not when the list arrives.
     * Devices from the reply arrive later through the cloud listener's add callbacks.
     */
    @ApiAnnotation
    public void refreshDeviceList(final ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("refreshDeviceList : sdk is not start,please start first!");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
        } else if (cloudUser == null) {
            uSDKLogger.e("refreshDeviceList : user is null!");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_NOT_SUPPORT.toError());
        } else {
            cloudUser.getDeviceList();
            CallbackUtils.successCallback(callback,null);
        }
    }

    /**
     * 退出网关操作，此操作会注销并关闭所有连接至本终端的设备设备
     *
     * @return 退出网关结果
     */
    private synchronized uSDKErrorConst tryDisconnectToGateway() {
        uSDKErrorConst errorConst;
        // Fails with ERR_USDK_UNSTARTED before the SDK starts, and with the main-thread error on
        // the UI thread. Otherwise the result depends on whether a CloudClient is open. Being
        // synchronized, it cannot run at the same time as tryConnectToGateway.
        if (!uSDKManager.getSingleInstance().isStarted()) {
            //sdk is not start,please start first
            uSDKLogger.e("sdk is not start,please start first!");
            errorConst = uSDKErrorConst.ERR_USDK_UNSTARTED;
        } else if (Looper.getMainLooper() == Looper.myLooper()) {
            //耗时操作只能在子线程中执行，不能在主线程中执行，避免阻塞界面
            uSDKLogger.e("tryDisconnectToGateway error, this thread is UI Thread!");
            errorConst = uSDKErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else if (cloudUser == null) {
            // With no client to stop, the method still marks every listed device's remote channel
            // as gone and clears the stored token, then reports success. Logging out twice
            // therefore does not fail.
            uSDKLogger.i("try stop user but CloudUser is null so return");
            ArrayList<uSDKDevice> deviceList = getDeviceList();
            for (uSDKDevice device : deviceList) {
                device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
            }
            ServiceConfig.getInstance().setToken((String)null);
            errorConst = uSDKErrorConst.RET_USDK_OK;
        } else {
            NetworkTracer.getInstance().onUserLogout();
            // Two blocking steps, each capped at 5200 ms: stopUser, then deleteUser. Only the
            // second step's result is returned. The first step's result is discarded.
            LinearActuator<uSDKErrorConst> actuator = new LinearActuator<>();
            actuator.execute(() -> stopCloudUser(actuator), uSDKErrorConst.ERR_USDK_TIMEOUT, 5200L);
            errorConst = actuator.execute(() -> deleteCloudUser(actuator),
                    uSDKErrorConst.ERR_USDK_TIMEOUT, 5200L);
        }
        return errorConst;
    }

    /**
     * cloudUser is read when the actuator runs this, so it must still be non-null at that moment;
     * tryDisconnectToGateway reaches here only after checking that.
     */
    private void stopCloudUser(LinearActuator<uSDKErrorConst> actuator) {
        cloudUser.stopUser((error) -> onCloudStopped(actuator, error));
    }

    /**
     * The failure is logged, but the converted code is still passed on to the actuator.
     * tryDisconnectToGateway discards it anyway.
     */
    private void onCloudStopped(LinearActuator<uSDKErrorConst> actuator, ErrorConst error) {
        if (error != ErrorConst.RET_USDK_OK || cloudUser == null) {
            uSDKLogger.e("cloudUser stop fail!! error = " + error);
        }
        actuator.setResult(uSDKErrorConst.getErrorConst(error));
    }

    /**
     * Issues deleteUser. Its reply goes to onCloudUserDeleted, which performs the local teardown.
     */
    private void deleteCloudUser(LinearActuator<uSDKErrorConst> actuator) {
        cloudUser.deleteUser((error) -> onCloudUserDeleted(actuator, error));

    }

    /**
     * Runs only when the actuator has not already ended with ERR_USDK_TIMEOUT. A deleteUser reply
     * that arrives after the wait gave up must not mark devices offline, clear the token or drop
     * cloudUser.
     */
    private void onCloudUserDeleted(LinearActuator<uSDKErrorConst> actuator, ErrorConst error) {
        if (actuator.getResult() == null || actuator.getResult() != uSDKErrorConst.ERR_USDK_TIMEOUT) {
            //设置所有设备为离线
            ArrayList<uSDKDevice> deviceList = getDeviceList();
            for (uSDKDevice device : deviceList) {
                device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
            }

            ServiceConfig.getInstance().setToken((String)null);

            // Dropping the reference makes the next tryConnectToGateway open a new CloudClient
            // instead of reusing this one.
            cloudUser = null;

            actuator.setResult(uSDKErrorConst.getErrorConst(error));
        }
    }

    /**
     * 存储deviceManagerListener
     */
    public void setDeviceManagerListener(IuSDKDeviceManagerListener deviceManagerListener) {
        // Replaces any earlier listener, and null is accepted.
        uSDKLogger.d("setDeviceManagerListener <%s>", deviceManagerListener);
        this.deviceManagerListener = deviceManagerListener;
    }

    /**
     * 根据device信息添加设备。
     * 如果设备存在则刷新设备的连接状态和基本信息
     */
    public uSDKDevice addDeviceByInfo(@NonNull DeviceInfo info,
            uSDKDeviceNetTypeConst netType) {
        // parseDeviceInfo copies the device id, uplus id and BLE id, and enhanceDevice creates or
        // refreshes the entry. A null netType registers the device without touching its channels.
        return enhanceDevice(parseDeviceInfo(info), netType);
    }
    /**
     * 根据device ID添加设备
     * 如果设备存在则刷新设备的连接状态
     */

    public uSDKDevice addDeviceById(@NonNull String deviceId,String uplusId,
            uSDKDeviceNetTypeConst netType) {
        // Builds a BaseInfo with no BLE id, so addDeviceById suits sources that know only the
        // device id and uplus id.
        return enhanceDevice(createDeviceInfo(deviceId, uplusId), netType);
    }

    /**
     * Finds listed devices whose parent id, as extracted by SubDeviceIds, equals mainDeviceId. It
     * searches getDeviceList, so hidden devices and types outside the interest filter are never
     * returned. An empty result is reported as null.
     */
    List<uSDKDevice> findSubDevices(String mainDeviceId, String uplusId2) {
        List<uSDKDevice> result = null;
        if (!TextUtils.isEmpty(mainDeviceId) && SubDeviceIds.isUplusDevice(uplusId2)) {
            List<uSDKDevice> deviceList = getDeviceList();
            if (!CollectionUtil.isNullOrEmpty(deviceList)) {
                result = new ArrayList<>();
                for (uSDKDevice item : deviceList) {
                    String tmp = SubDeviceIds.extractParentId(item.getDeviceId());
                    if (!TextUtils.isEmpty(tmp) && mainDeviceId.equals(tmp)) {
                        result.add(item);
                    }
                }

                if (result.isEmpty()) {
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * enhance device
     * <p>
     * Note that this is an internal api
     * </p>
     */
    public uSDKDevice enhanceDevice(@NonNull uSDKDevice.BaseInfo baseInfo, uSDKDeviceNetTypeConst netTypeConst) {
        // The lock keeps two listeners that report the same id at the same time from creating two
        // objects or sending two add notifications.
        synchronized (deviceMap) {
            // A null net type means "register only": the device is created or looked up, but
            // updateControlDevice is not called.
            boolean doUpdateDevice = !(netTypeConst == null);
            if (!doUpdateDevice) {
                uSDKLogger.i("try enhanceDevice<%s> but no update", baseInfo);
            }
            if (baseInfo.getDevId() == null || baseInfo.getUplusId() == null) {
                uSDKLogger.i("try enhanceDevice<%s> with some param problem!!", baseInfo);
            }
            uSDKDevice device = getDevice(baseInfo.getDevId());
            boolean isNewDevice = false;
            boolean hideBefore = false;
            if (device == null) {
                device = uSDKDevice.createDevice(baseInfo.getDevId(), baseInfo.getUplusId());
                if (device == null) {
                    uSDKLogger.e("createDevice return null");
                    return null;
                }
                isNewDevice = true;

                // A new uplus main device, one whose id has no parent part, adopts children that
                // were stored before it. For example, a child reported by local control before its
                // parent is still linked once the parent arrives.
                if (SubDeviceIds.isUplusDevice(baseInfo.getUplusId()) && SubDeviceIds.extractParentId(baseInfo.getDevId()) == null) {
                    List<uSDKDevice> children = findSubDevices(device.getDeviceId(),
                            device.getUplusId());
                    if (children != null) {
                        for (uSDKDevice i : children) {
                            device.addSubDevice(i.getDeviceId(), i);
                        }
                    }
                }

                // A new child records its parent id. The parent's own list is filled only by the
                // adoption step above when the parent is created later.
                String mainDeviceId = SubDeviceIds.extractParentId(baseInfo.getDevId());
                if (!TextUtils.isEmpty(mainDeviceId)) {
                    device.setMainDeviceId(mainDeviceId);
                }
            } else {
                hideBefore = isDeviceHidden(device);
            }

            if (doUpdateDevice) {
                device.updateControlDevice(baseInfo, netTypeConst);
            }

            // New devices are always stored, but listeners hear about them only if visible. An
            // existing device is announced again only when it changes from hidden to visible,
            // because hideBefore was captured before the update.
            if (isNewDevice) {
                storeDevice(device);
                if (!isDeviceHidden(device)) {
                    notifyDeviceAdded(device);
                } else {
                    uSDKLogger.d("hide device :" + device);
                }
            } else if (hideBefore && !isDeviceHidden(device)) {
                notifyDeviceAdded(device);
                uSDKLogger.d("hide device convert to show device:" + device);
            }
            return device;
        }
    }

    /**
     * Maps local sub-device events to table entries. Each child id is built from the parent id and
     * the child's integer index through SubDeviceIds.buildSubdeviceId.
     */
    private void registerLocalListener() {
        LocalControlService.getInstance().setListener(new IntListListener() {
            @Override
            public void onSubdeviceAdd(String deviceId, List<Integer> children) {
                uSDKDevice dev = getDevice(deviceId);
                if (dev == null) {
                    uSDKLogger.e("sub device add to a null main device!");
                } else if (CollectionUtil.isNullOrEmpty(children)) {
                    uSDKLogger.e("onSubdeviceAdd a null subDeviceList!");
                } else {
                    for (Integer item : children) {
                        // Children inherit the parent's uplus id and are added with their local
                        // channel marked present.
                        String deviceId2 = SubDeviceIds.buildSubdeviceId(deviceId, item);
                        addDeviceById(deviceId2, dev.getUplusId(),uSDKDeviceNetTypeConst.NET_LOCAL);
                    }
                }
            }

            @Override
            public void onSubdeviceDel(String deviceId, List<Integer> children) {
                // Children not found by getDevice are skipped silently. Found ones lose only their
                // local channel and stay in the table.
                if (CollectionUtil.isNullOrEmpty(children)) {
                    uSDKLogger.e("onSubdeviceDel a null subDeviceList!");
                } else {
                    for (Integer item : children) {
                        String id = SubDeviceIds.buildSubdeviceId(deviceId, item);
                        uSDKDevice device = getDevice(id);
                        if (device != null) {
                            device.updateControlDevice(null,uSDKDeviceNetTypeConst.NET_LOCAL);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a listener to SearchManager that turns LAN and BLE discovery events into channel
     * updates on table entries. Devices found with a module other than "ble" or "local" are
     * ignored.
     */
    private void registerSearchListener() {
        ControlListener listener = new ControlListener() {
            @Override
            public void onDeviceAdded(DeviceInfo deviceInfo) {
                //触发广播: 发现device
                //更新device信息
                uSDKDevice device;
                uSDKDeviceNetTypeConst type;
                // The module text is compared without regard to case, so "BLE" and "Local" also
                // match. Other modules return before anything is stored.
                if ("ble".equalsIgnoreCase(deviceInfo.getModule())) {
                    type = uSDKDeviceNetTypeConst.NET_BLE;
                } else if ("local".equalsIgnoreCase(deviceInfo.getModule())) {
                    type = uSDKDeviceNetTypeConst.NET_LOCAL;
                } else {
                    return;
                }

                // The product code is overwritten only by a non-empty value, so a later report
                // without one keeps the earlier code. The protocol type is always overwritten.
                device = addDeviceByInfo(deviceInfo,type);
                String productCode = deviceInfo.getProductCode();
                if (!TextUtils.isEmpty(productCode)) {
                    device.setProductCode(productCode);
                }
                device.setProtocolType(deviceInfo.getDevProtocolType());
                checkDeviceOta(deviceInfo.getDevId());
            }

            @Override
            public void onDeviceRemoved(DeviceInfo deviceInfo, int reason) {
                //触发广播: 发现device
                //更新device信息为离线
                uSDKDevice device = deviceMap.get(deviceInfo.getDevId());
                if (device == null) {
                    uSDKLogger.e("onDeviceDel device map have no this device" + deviceInfo.toString());
                } else {
                    // The offline reason is recorded before the module check, so a removal from an
                    // ignored module still updates the reason without clearing any channel.
                    device.setOffLineReason(reason);
                    uSDKDeviceNetTypeConst type;
                    if ("ble".equalsIgnoreCase(deviceInfo.getModule())) {
                        type = uSDKDeviceNetTypeConst.NET_BLE;
                    } else if ("local".equalsIgnoreCase(deviceInfo.getModule())) {
                        type = uSDKDeviceNetTypeConst.NET_LOCAL;
                    } else {
                        return;
                    }
                    device.updateControlDevice(null,type);
                    uSDKLogger.d("deviceId:%s offLine reason:%d",device.getDeviceId(),reason);
                    checkDeviceOta(device.getDeviceId());
                }
            }

            @Override
            public void onDeviceUpdated(DeviceInfo deviceInfo) {
                //设备信息有变化
                //更新设备信息
                uSDKDevice device = deviceMap.get(deviceInfo.getDevId());
                if (device == null) {
                    uSDKLogger.w("onDeviceUpdate device map have no this device" + deviceInfo.toString());
                } else {
                    uSDKDeviceNetTypeConst type;
                    if ("ble".equalsIgnoreCase(deviceInfo.getModule())) {
                        type = uSDKDeviceNetTypeConst.NET_BLE;
                    } else if ("local".equalsIgnoreCase(deviceInfo.getModule())) {
                        type = uSDKDeviceNetTypeConst.NET_LOCAL;
                    } else {
                        return;
                    }
                    // Goes back through addDeviceByInfo so the channel state and hidden-to-visible
                    // announcement follow the same rules as a fresh add.
                    device = addDeviceByInfo(deviceInfo, type);
                    device.setProtocolType(deviceInfo.getDevProtocolType());
                    checkDeviceOta(device.getDeviceId());
                }
            }
        };
        SearchManager.getInstance().addSearchListener(listener);
    }

    /**
     * Resolves the id with getDevice, so suffix matches count too. Ids that are not in the table
     * are skipped.
     */
    private void checkDeviceOta(String deviceId) {
        uSDKDevice device = getDevice(deviceId);
        if (device != null) {
            device.checkModuleOTAStatus();
        }
    }
    @ApiAnnotation
    public void initUserGateWayDomain(String domain,int port) {
        // Must be called before the smart-device manager pushes an auth token. Otherwise
        // connectWithAuthToken passes an empty domain and port 0 and gets ERR_USDK_INVALID_PARAM.
        this.userGatewayDomain = domain;
        this.userGatewayPort = port;
    }

    /**
     * Connects with the pushed token and the gateway set by initUserGateWayDomain. A successful
     * connect sets STATE_SDK. A null callback is allowed and skipped.
     */
    private void connectWithAuthToken(String token,IuSDKCallback callback) {
        new AsyncExecutor<Void, Void, uSDKErrorConst>() {
            @Override
            protected uSDKErrorConst doInBackground(Void... params) {
                return tryConnectToGateway(token, userGatewayDomain,userGatewayPort);
            }

            @Override
            protected void onPostExecute(uSDKErrorConst errorConst) {
                uSDKLogger.d("connectToGateway result<%s>",errorConst);
                if (errorConst == uSDKErrorConst.RET_USDK_OK) {
                    connectState = ConnectState.STATE_SDK;
                }
                if (callback != null) {
                    callback.onCallback(errorConst);
                }
            }
        }.execute();
    }

    private OperationResult<List<uSDKDeviceInfo>> queryAuthDevices(String token) {
        OperationResult<List<uSDKDeviceInfo>> result = new OperationResult<>();
        result.setError(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
        LinearActuator<OperationResult<List<uSDKDeviceInfo>>> actuator = new LinearActuator<>();
        actuator.execute(() -> requestDeviceList(token,result,actuator),result,5200L);
        return result;
    }

    private void requestDeviceList(String token,OperationResult<List<uSDKDeviceInfo>> result
            ,LinearActuator<OperationResult<List<uSDKDeviceInfo>>> actuator) {
        CustomReqInfo customReqInfo = new CustomReqInfo();
        customReqInfo.setUrl("https://cloud.example:6503/openapi/v2/device/queryList");
        Map<String, Object> map = new HashMap<>();
        map.put("mainType", "");
        map.put("typeId", "");
        customReqInfo.setBody(map);
        customReqInfo.setToken(token);
        customReqInfo.setRequestType(HttpRequestType.POST);
        customReqInfo.setHttps(true);
        customReqInfo.setNotUwsType(true);
        customReqInfo.setTimeout(15L);
        uAccount.getSingleInstance().sendCustomRequest(ServiceConfig.getInstance().getContext(), customReqInfo,
                new IAccountListener() {
                    @Override
                    public void onResponseSuccess(Object o) {
                        String str = (String) o;
                        uSDKLogger.d("getAuthDeviceList sucess data<%s>", str);
                        List<uSDKDeviceInfo> deviceInfos = new ArrayList<>();
                        RespModel respModel = JsonHelper.parseObject(str, RespModel.class);
                        UacDevice[] devices = respModel.getDevices();
                        for (UacDevice item : devices) {
                            String type = "";
                            for (UacDeviceModulesInfo modulesInfo : item.getDeviceModules()) {
                                for (UacModulesInfoItem modulesItem : modulesInfo.getModuleInfos()) {
                                    String key = modulesItem.getKey();
                                    if ("softwareType".equals(key)) {
                                        type = modulesItem.getValue();
                                        break;
                                    }
                                }
                            }
                            uSDKDeviceInfo deviceInfo = new uSDKDeviceInfo(item.getId()
                                    , item.getTypeInfo().getTypeId()
                                    , type, false);
                            deviceInfos.add(deviceInfo);
                        }
                        result.setError(ErrorConst.RET_USDK_OK.toError());
                        result.setResult(deviceInfos);
                        actuator.setResult(result);
                    }

                    @Override
                    public void onResponseFailed(RespCommonModel respCommonModel) {
                        uSDKLogger.d("getAuthDeviceList onResponseFailed <%s>", respCommonModel.toString());
                        result.setError(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
                        result.setResult(null);
                        actuator.setResult(result);
                    }

                    @Override
                    public void onHttpError(RespCommonModel respCommonModel) {
                        uSDKLogger.d("getAuthDeviceList onHttpError <%s>", respCommonModel.toString());
                        result.setError(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
                        result.setResult(null);
                        actuator.setResult(result);
                    }
                });
    }

    /**
     * Not called from the constructor, so smart-device events reach this manager only after
     * something calls this. releaseDeviceManager removes the listener only for the isSafeType
     * build.
     */
    protected void registerSmartListener() {
        SmartDeviceManager.getInstance().addDeviceManagerListener(smartDeviceListener);
    }

    /**
     * A device id that SmartDeviceManager cannot resolve is logged and not added. Otherwise the
     * device is added with its NET_NOUMENON channel present.
     */
    private void handleSmartDeviceAdd(String devId) {
        SmartDevice smartDevice = SmartDeviceManager.getInstance().getDevice(devId);
        if (smartDevice == null) {
            uSDKLogger.e("get smart device<%s> from SmartDeviceManager fail!!", devId);
        } else {
            addDeviceById(devId,smartDevice.getUplusId(),uSDKDeviceNetTypeConst.NET_NOUMENON);
        }
    }

    /**
     * Leaves the BLE device id null, which is what addDeviceById wants.
     */
    private uSDKDevice.BaseInfo createDeviceInfo(String devId, String uplusId) {
        return new uSDKDevice.BaseInfo(devId, uplusId, null);
    }

    /**
     * Attaches a listener to the current CloudClient and does nothing while cloudUser is null.
     * tryConnectToGateway calls it right after open, so each new client gets its own listener.
     */
    private void registerCloudListener() {
        if (cloudUser != null) {
            cloudUser.setUserListener(new CloudUserListener() {
                @Override
                public void onDeviceBind(String s, String devId, String uplusId) {
                    addDeviceById(devId, uplusId, uSDKDeviceNetTypeConst.NET_REMOTE);
                    NotifierHub.getInstance().notifyDeviceBound(s,devId);
                    checkDeviceOta(devId);
                }

                // An unbind keeps the device in the table and clears only its remote channel; the
                // unbound notification is sent only when the device is found.
                @Override
                public void onDeviceUnbind(String s, String devId) {
                    //清除devID对应的device信息
                    //发送广播
                    uSDKDevice device = getDevice(devId);
                    if (device == null) {
                        uSDKLogger.e("unbind can not find device<%s>", devId);
                    } else {
                        device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
                        NotifierHub.getInstance().notifyDeviceUnbound(s,devId);
                        checkDeviceOta(devId);
                    }
                }

                // Each device in the table is told its token is invalid before the
                // session-exception notification goes out with the rejected token.
                @Override
                public void onInvalidToken(String token) {
                    for (String key : deviceMap.keySet()) {
                        uSDKDevice device = getDevice(key);
                        if (device == null) {
                            uSDKLogger.e("onInvalidToken can not find device<%s>", key);
                            return;
                        }
                        device.invalidToken();
                    }
                    NotifierHub.getInstance().notifySessionException(token);
                }

                @Override
                public void onCloudInfo(String s) {
                    NotifierHub.getInstance().notifyBusinessMessage(s);
                }

                // Publishes the mapped state, records a trace with the numeric code, then lets
                // each listed device react. Devices hidden or outside the interest filter are not
                // told.
                @Override
                public void onConnectStatusChanged(ConnectStatus cloudConnectionState,int code) {
                    NotifierHub.getInstance().notifyCloudState(
                            uSDKCloudConnectionState.getInstance(cloudConnectionState.name()));
                    traceCloudState(Trace.createDITrace(), cloudConnectionState, String.valueOf(code));
                    ArrayList<uSDKDevice> deviceList = getDeviceList();
                    for (uSDKDevice device : deviceList) {
                        device.onCloudStateChange();
                    }
                }

                // Cloud-reported devices go through addDeviceById with the remote channel present;
                // the two extra integers are not used.
                @Override
                public void onDeviceAdded(String devId, int i, String uplusId) {
                    addDeviceById(devId, uplusId, uSDKDeviceNetTypeConst.NET_REMOTE);
                }

                // Clears only the remote channel; the device stays in the table, and unknown ids
                // are logged.
                @Override
                public void onDeviceDeleted(String devId, int i1, int i2) {
                    //清除devID对应的device信息
                    uSDKDevice device = getDevice(devId);
                    if (device == null) {
                        uSDKLogger.e("notifyCloudDeviceDel can not find device<%s>", devId);
                    } else {
                        device.updateControlDevice(null,uSDKDeviceNetTypeConst.NET_REMOTE);
                    }
                }
            });
        }
    }

    /**
     * Turns the cloud state into a trace label: CONNECTED gives "Connected", CONNECTING gives
     * "Connecting", CONNECT_FAILED gives "ConnectFailed", and UNCONNECTED or any other value gives
     * "Unconnect". A null trace records nothing.
     */
    private void traceCloudState(Trace cloudTrace, ConnectStatus cloudConnectionState, String code) {
        if (cloudTrace != null) {
            String bName;
            switch (cloudConnectionState) {
                case CONNECTED:
                    bName = "Connected";
                    break;
                case CONNECTING:
                    bName = "Connecting";
                    break;
                case UNCONNECTED:
                    bName = "Unconnect";
                    break;
                case CONNECT_FAILED:
                    bName = "ConnectFailed";
                    break;
                default:
                    bName = "Unconnect";
                    break;
            }
            // The numeric code goes into the node as text, and the node is tagged with the USDK
            // system name so it can be told apart in the trace.
            DITraceNode node = new DITraceNode("common", bName, "", code, VersionInfo.getInstance().getTypeVersion());
            node.add("sys", TraceSystem.USDK.name());
            cloudTrace.addDITraceNode(node);
        }
    }

    public IuSDKDeviceManagerListener getDeviceManagerListener() {
        return deviceManagerListener;
    }

    /**
     * 获取Device信息
     */
    public uSDKDevice getDevice(String deviceId) {
        // The id is upper-cased, then looked up exactly. If that misses, the first key ending with
        // it wins, so "AB12" finds a device stored as "00AB12". The map's iteration order is not
        // defined, so when several keys share the suffix, the one returned is not fixed. An empty
        // or null id returns null.
        uSDKDevice device = null;
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = deviceId.toUpperCase();
            if (deviceMap.get(deviceId) == null) {
                for (Map.Entry<String, uSDKDevice> item : deviceMap.entrySet()) {
                    String key = item.getKey();
                    if (key != null && key.endsWith(deviceId)) {
                        device = item.getValue();
                        break;
                    }
                }
            } else {
                device = deviceMap.get(deviceId);
            }
        }
        return device;
    }

    /**
     * A null device counts as hidden, so isDeviceVisible can be used as a filter without a
     * separate null check.
     */
    private boolean isDeviceHidden(uSDKDevice source) {
        return source == null ? true : source.isHideDevice();
    }

    /**
     * Takes a snapshot of the map, drops hidden devices, then applies the interested-type filter.
     * Changes to the returned list do not affect the table.
     */
    public ArrayList<uSDKDevice> getDeviceList() {
        ArrayList<uSDKDevice> devices = new ArrayList<>(deviceMap.values());
        devices = CollectionUtil.filter(devices, this::isDeviceVisible);

        return DeviceAndPairUtils.filterByType(devices,interestedDeviceTypes);
    }

    private boolean isDeviceVisible(uSDKDevice source) {
        return !isDeviceHidden(source);
    }

    /**
     * Filters the already filtered list again by one type, so a type outside the interested types
     * cannot be returned.
     */
    public ArrayList<uSDKDevice> getDeviceList(uSDKDeviceTypeConst type) {
        ArrayList<uSDKDeviceTypeConst> types = new ArrayList<>(1);
        types.add(type);
        return DeviceAndPairUtils.filterByType(getDeviceList(),types);
    }

    /**
     *
     * @param configInfo AP配网参数
     * @param callback apconfig 回调接口
     */
    @Deprecated
    @ApiAnnotation
    public void configDeviceBySoftAp(uSDKSoftApConfigInfo configInfo, IuSDKSoftApCallback callback) {
        // Same as the newer overload with no parent trace node.
        configDeviceBySoftAp(configInfo, null, callback);
    }

    /**
     * Builds a SoftApBind that only configures, never binding. It validates the bind info, and an
     * SDK not in STATE_STARTED overrides any validation result with ERR_USDK_UNSTARTED. Rejected
     * requests are traced and reported through a posted task.
     */
    @ApiAnnotation
    public void configDeviceBySoftAp(uSDKSoftApConfigInfo configInfo, TraceNode csNode, IuSDKSoftApCallback callback) {
        SoftApBindInfo bindInfo;
        TraceNode reqNode;
        // A null config still produces a trace and a default bind info, so the failure goes
        // through the same validate-and-report path.
        if (configInfo == null) {
            reqNode = BindTraceFactory.getInstance().buildConfigBySoftapRequestBkg(null, false,
                    false, null, 0, null, 0, null, csNode);
            bindInfo = new SoftApBindInfo.Builder().build();
        } else {
            reqNode = BindTraceFactory.getInstance().buildConfigBySoftapRequestBkg(configInfo.getSsid(), configInfo.isSecurity(),
                    configInfo.isTimerValidInBackground(), configInfo.getUplusIDList(), configInfo.getTimeout(), configInfo.getMainGatewayDomain(),
                    configInfo.getMainGatewayPort(), configInfo.getCountry(), csNode);
            bindInfo = new SoftApBindInfo.Builder()
                    .routerInfo(configInfo.getSsid(), null, configInfo.getPassword())
                    .timeout(configInfo.getTimeout())
                    .security(configInfo.isSecurity())
                    .csNode(csNode)
                    .timerValidInBackground(configInfo.isTimerValidInBackground())
                    .mainGateway(configInfo.getMainGatewayDomain(), configInfo.getMainGatewayPort())
                    .country(configInfo.getCountry())
                    .build();
        }
        SoftApBind softApBind = new SoftApBind(bindInfo);
        softApBind.setNeedBind(false);
        softApBind.setTraceNode(reqNode);
        uSDKError error = softApBind.validate();
        if (uSDKState.STATE_STARTED != uSDKManager.getSingleInstance().getSDKState()) {
            error = ErrorConst.ERR_USDK_UNSTARTED.toError();
        }
        if (!error.matches(ErrorConst.RET_USDK_OK)) {
            BindTraceFactory.getInstance().buildConfigBySoftapResponse(error.getCode(), null, 0, reqNode);
            final uSDKError finalError = error;
            // The failure is posted to TaskExecutor instead of being called directly, so even an
            // immediate rejection reaches the callback as a later task.
            TaskExecutor.getInstance().post(() -> notifySoftApResult(callback, finalError));
            return;
        }
        softApBind.doBind(new BindCallbackAdapter() {
            @Override
            public void onSuccess(Object device) {
                onDeviceConfigured((uSDKDevice) device);
            }

            // Fired once the configuration has been sent to the device, which is before the device
            // is found, and is relayed as sendConfigInfoSuccess.
            @Override
            public void switchNetworkNotify() {
                if (callback != null) {
                    callback.sendConfigInfoSuccess();
                } else {
                    uSDKLogger.e("callback is null");
                }
            }

            public void onDeviceConfigured(uSDKDevice device) {
                BindTraceFactory.getInstance().buildConfigBySoftapResponse(0, device.getDeviceId(), device.getSecurityVersion(), reqNode);
                if (callback != null) {
                    callback.onSoftApConfigCallback(device, uSDKErrorConst.RET_USDK_OK);
                } else {
                    uSDKLogger.e("callback is null");
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                BindTraceFactory.getInstance().buildConfigBySoftapResponse(error.getCode(), null, 0, reqNode);
                if (callback != null) {
                    callback.onSoftApConfigCallback(null,
                            uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                } else {
                    uSDKLogger.e("callback is null");
                }
            }
        });
    }

    /**
     * Same conversion as the bind failure path, for requests rejected before binding starts.
     */
    private static void notifySoftApResult(IuSDKSoftApCallback callback, uSDKError finalError) {
        if (callback != null) {
            callback.onSoftApConfigCallback(null,
                    uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(finalError.getCode())));
        } else {
            uSDKLogger.e("callback is null");
        }
    }

    /**
     * @deprecated replaced by
     * {@link  #configDeviceBySoftAp(uSDKSoftApConfigInfo, TraceNode, IuSDKSoftApCallback)}.
     */
    @Deprecated
    public void configDeviceBySoftAp(uSDKDeviceConfigInfo deviceConfigInfo, boolean isSecurity, int timeout,
                                     IuSDKSoftApCallback softApCallback) {
        // Goes through the chain with search enabled and synchronous search, so the minimum
        // timeout is 30 seconds.
        configDeviceBySoftAp(deviceConfigInfo, isSecurity, timeout, null, softApCallback);
    }

    @Deprecated
    public void configDeviceBySoftAp(uSDKDeviceConfigInfo deviceConfigInfo, boolean isSecurity, int timeout,
                                     TraceNode csNode, IuSDKSoftApCallback softApCallback) {
        // Sets isSearch to true; the next overload adds isAsynchronousSearch as false.
        configDeviceBySoftAp(deviceConfigInfo, isSecurity, true, timeout, csNode, softApCallback);
    }

    @Deprecated
    private void configDeviceBySoftAp(uSDKDeviceConfigInfo deviceConfigInfo, boolean isSecurity, boolean isSearch,
                                      int timeout, TraceNode csNode, IuSDKSoftApCallback softApCallback) {
        configDeviceBySoftAp(deviceConfigInfo, isSecurity, isSearch, false, timeout, csNode, softApCallback);
    }

    /**
     * @deprecated replaced by
     * {@link  #configDeviceBySoftAp(uSDKSoftApConfigInfo, TraceNode, IuSDKSoftApCallback)}.
     */
    @Deprecated
    private void configDeviceBySoftAp(uSDKDeviceConfigInfo deviceConfigInfo, boolean isSecurity, boolean isSearch, boolean isAsynchronousSearch,
                                      int timeout, TraceNode csNode, IuSDKSoftApCallback softApCallback) {
        // The request is traced before the background task starts. onPostExecute traces the final
        // code with the device id, or -1 for the security version when no device was found.
        TraceNode srTraceNode = BindTraceFactory.getInstance()
                .buildConfigBySoftapRequest(deviceConfigInfo.getApSsid(), deviceConfigInfo.getMac(), isSecurity,
                        timeout, deviceConfigInfo.getMainGatewayDomain(), deviceConfigInfo.getMainGatewayPort(),
                        deviceConfigInfo.getCountry(), csNode);
        new AsyncExecutor<Void, Void, APSmartConfigResult>() {
            @Override
            protected APSmartConfigResult doInBackground(Void... params) {
                return runSoftApConfig(deviceConfigInfo, isSecurity, isSearch, isAsynchronousSearch, timeout, srTraceNode, softApCallback);
            }

            @Override
            protected void onPostExecute(APSmartConfigResult apSmartConfigResult) {
                uSDKDevice device = apSmartConfigResult.getDevice();
                BindTraceFactory.getInstance()
                        .buildConfigBySoftapResult(apSmartConfigResult.getResultError().getErrorId(),
                                device == null ? null : device.getDeviceId(),
                                device == null ? -1 : device.getSecurityVersion(), srTraceNode);

                if (softApCallback == null) {
                    uSDKLogger.i("CFG&BD", "SFAP", "configDeviceBySoftap callback is null,so give up this callback.");
                    return;
                }
                uSDKLogger.i("CFG&BD", "SFAP", "configDeviceBySoftap return<%s>,device is <%s>",
                        apSmartConfigResult.getResultError(), apSmartConfigResult.getDevice());
                softApCallback.onSoftApConfigCallback(apSmartConfigResult.getDevice(), apSmartConfigResult.getResultError());

            }
        }.execute();
    }

    //region ap配网接口实现
    private APSmartConfigResult runSoftApConfig(uSDKDeviceConfigInfo deviceConfigInfo, boolean isSecurity, boolean isSearch, boolean isAsynchronousSearch,
                                                int timeout, TraceNode traceNode, IuSDKSoftApCallback softApCallback) {
        // Checks the SDK state, then the timeout range. It sends the configuration while waiting
        // up to the timeout, then, when isSearch is set, polls the search list for the device in
        // whatever time is left.
        APSmartConfigResult apSmartConfigResult = new APSmartConfigResult();
        if (!uSDKManager.getSingleInstance().isStarted()) {
            apSmartConfigResult.setResultError(uSDKErrorConst.ERR_USDK_UNSTARTED);
            return apSmartConfigResult;
        }

        // The allowed timeout is 30 to 120 seconds, or 5 to 120 when isAsynchronousSearch is set.
        // For example, a timeout of 10 passes only for asynchronous search.
        int minTimeout = 30;
        if (isAsynchronousSearch) {
            minTimeout = 5;
        }
        if (timeout < minTimeout || timeout > 120) {
            uSDKLogger.e("CFG&BD", "SFAP", "illegal parameter timeout :" + timeout);
            apSmartConfigResult.setResultError(uSDKErrorConst.ERR_USDK_INVALID_PARAM);
            return apSmartConfigResult;
        }

        // The result starts as ERR_USDK_TIMEOUT, so if the config callback never arrives, the
        // shared result object still reports a timeout.
        uSDKErrorConst defErr = uSDKErrorConst.ERR_USDK_TIMEOUT;
        apSmartConfigResult.setResultError(defErr);

        DeviceConfigInfo devCfgInfo = deviceConfigInfo.getDeviceConfigInfo();
        long configStartTime = System.currentTimeMillis();
        LinearActuator<APSmartConfigResult> actuator = new LinearActuator<>();
        // The wait is the timeout plus 200 ms. For a 60-second timeout that is 60200 ms.
        actuator.execute(() -> sendSoftApConfig(devCfgInfo, isSecurity, traceNode, apSmartConfigResult, softApCallback
                        , isSearch, actuator),
                apSmartConfigResult, timeout * 1000L + 200);

        if (apSmartConfigResult.getResultError() != uSDKErrorConst.RET_USDK_OK) return apSmartConfigResult;

        if (isSearch) {
            // The search gets only the unused part of the timeout. If the timeout is 60 s and
            // sending took 12 s, the device is looked for during the remaining 48 s. Whole seconds
            // are truncated.
            int configTakeTime = (int) ((System.currentTimeMillis() - configStartTime) / 1000);
            waitSoftApResult(devCfgInfo.getApSsid(), devCfgInfo.getDevId(), timeout - configTakeTime, apSmartConfigResult);
        }

        return apSmartConfigResult;
    }

    /**
     * Success clears the device, because the device is found later by waitSoftApResult. The
     * "config sent" notice is posted only when a search follows, and failures carry the converted
     * config error.
     */
    private void sendSoftApConfig(DeviceConfigInfo devCfgInfo, boolean isSecurity, TraceNode traceNode, APSmartConfigResult result
            ,IuSDKSoftApCallback softApCallback, boolean isSearch, LinearActuator<APSmartConfigResult> actuator) {
        ConfigManager.getInstance().startSoftApConfig(devCfgInfo, isSecurity, true, traceNode, new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                result.setResultError(uSDKErrorConst.RET_USDK_OK);
                result.setDevice(null);
                TaskExecutor.getInstance().post(() -> notifyConfigInfoSuccess(softApCallback, isSearch));
                actuator.setResult(result);
            }

            @Override
            public void onFailure(uSDKError error) {
                result.setResultError(uSDKErrorConst.getErrorConst(
                        ErrorConst.getErrorConstById(error.getCode())));
                result.setDevice(null);
                actuator.setResult(result);
            }
        });
    }

    /**
     * Skips the notice when no search follows, so callers without search get only the final
     * callback.
     */
    private static void notifyConfigInfoSuccess(IuSDKSoftApCallback softApCallback, boolean isSearch) {
        if (softApCallback != null && isSearch) {
            softApCallback.sendConfigInfoSuccess();
        }
    }

    /**
     * Polls findConfigDevice about every 500 ms until the device appears or the deadline passes. A
     * zero or negative timeout still checks once before giving up.
     */
    private void waitSoftApResult(String ssid, String deviceId, int timeout, APSmartConfigResult apSmartConfigResult) {
        final String module = "SFAP";
        uSDKLogger.i("CFG&BD", module, "parseSoftApConfigResult deviceId<%s> ", deviceId);
        long maxLastTime = System.currentTimeMillis() + timeout * 1000L;
        while (true) {
            uSDKDevice device = findConfigDevice(module, deviceId);
            if (device != null) {
                apSmartConfigResult.setResultError(uSDKErrorConst.RET_USDK_OK);
                apSmartConfigResult.setDevice(device);
                uSDKLogger.i("CFG&BD", module, "parseSoftApConfigResult RET_USDK_OK");
                return;
            }
            long currentTime = System.currentTimeMillis();
            //检查配置超时时间
            long remainTime = maxLastTime - currentTime;
            if (remainTime < 0) {
                break;
            }
            SystemClock.sleep(500);
        }
        // After the deadline, the cause is split: if the phone's Wi-Fi is not the configured SSID
        // it never switched back, otherwise the device was not found.
        String currentSSID = NetworkUtils.getWifiSsid(ServiceConfig.getInstance().getContext());
        if (!ssid.contentEquals(currentSSID)) {
            apSmartConfigResult.setDevice(null);
            apSmartConfigResult.setResultError(uSDKErrorConst.ERR_USDK_CONFIG_OK_BUT_NETWORK_NOT_SWITCH_TO_CONFIG_SSID);
            uSDKLogger.i("CFG&BD", module, "parseSoftApConfigResult ERR_USDK_CONFIG_OK_BUT_NETWORK_NOT_SWITCH_TO_CONFIG_SSID");
        } else {
            apSmartConfigResult.setDevice(null);
            apSmartConfigResult.setResultError(uSDKErrorConst.ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE);
            uSDKLogger.i("CFG&BD", module, "parseSoftApConfigResult ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE");
        }
    }
    //endregion

    //region smartlink接口实现
    @Deprecated
    @LegacyApi
    public void configDeviceBySmartLink(String ssid, String password, IuSDKSmartLinkCallback smartLinkCallback) {
        // Defaults to a 60-second timeout with no device id.
        configDeviceBySmartLink(ssid, password, 60, smartLinkCallback);
    }

    @Deprecated
    @LegacyApi
    public void configDeviceBySmartLink(String ssid, String password, int timeout, IuSDKSmartLinkCallback smartLinkCallback) {
        // Passes a null device id.
        configDeviceBySmartLink(ssid, password, null, timeout, smartLinkCallback);
    }

    @Deprecated
    @LegacyApi
    public void configDeviceBySmartLink(String ssid, String password, String deviceID, IuSDKSmartLinkCallback smartLinkCallback) {
        // Defaults to a 60-second timeout for a given device id.
        configDeviceBySmartLink(ssid, password, deviceID, 60, smartLinkCallback);
    }

    @Deprecated
    @LegacyApi
    public void configDeviceBySmartLink(String ssid, String password, String deviceID, int timeout, IuSDKSmartLinkCallback smartLinkCallback) {
        // Passes false for security.
        configDeviceBySmartLink(ssid, password, deviceID, timeout, false, smartLinkCallback);
    }

    @Deprecated
    @LegacyApi
    public void configDeviceBySmartLink(String ssid, String password, String deviceID, int timeout, boolean isSecurity, IuSDKSmartLinkCallback smartLinkCallback) {
        // Passes a null uplus id, which becomes an empty id list in the next overload.
        configDeviceBySmartLink(ssid, password, deviceID, null, isSecurity, timeout, smartLinkCallback);
    }

    @Deprecated
    @ApiAnnotation
    public void configDeviceBySmartLink(String ssid, String password, String deviceId, String uplusId,
            boolean security, int timeout, IuSDKSmartLinkCallback callback) {
        // An empty uplus id gives an empty list, not a list holding one empty string.
        ArrayList<String> idList = new ArrayList<>();
        if (!TextUtils.isEmpty(uplusId)) {
            idList.add(uplusId);
        }
        configDeviceBySmartLink(ssid, password, deviceId, security, idList, timeout, callback);
    }
    @Deprecated
    @ApiAnnotation
    public void configDeviceBySmartLink(final String ssid, final String password,
            final String deviceId, boolean isSecurity, final ArrayList<String> uplusIDList,
            int timeout, IuSDKSmartLinkCallback smartLinkCallback) {
        // Same as the main overload with no parent trace node.
        configDeviceBySmartLink(ssid,password,deviceId,isSecurity,uplusIDList,timeout,null,smartLinkCallback);
    }
    @ApiAnnotation
    public void configDeviceBySmartLink(final String ssid, final String password,
            final String deviceId, boolean isSecurity, final ArrayList<String> uplusIDList,
            int timeout, TraceNode csNode, IuSDKSmartLinkCallback smartLinkCallback) {
        // Only one SmartLink run can be active. The in-progress flag is claimed before validation,
        // and each failure path below releases it through the wrapper's onFailure.
        TraceNode srNode = BindTraceFactory.getInstance()
                .buildSmartLinkConfigRequest(ssid, deviceId, isSecurity, uplusIDList, timeout, csNode);

        // The wrapper ends a run: success and ordinary failures release the flag and the stored
        // actuator, trace the outcome, and call the app's callback.
        final CallbackWrapper<uSDKDevice> callBackActuator = new CallbackWrapper<>(new ICallback<uSDKDevice>() {
            @Override
            public void onSuccess(uSDKDevice data) {
                //over
                smartLinkInProgress.set(false);
                smartLinkActuator = null;
                BindTraceFactory.getInstance().buildSmartLinkConfigResult(uSDKErrorConst.RET_USDK_OK.getErrorId(),
                        data.getDeviceId(), data.getSecurityVersion(), srNode);
                if (smartLinkCallback != null) {
                    smartLinkCallback.onSmartLinkCallback(data, uSDKErrorConst.RET_USDK_OK);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                // A "config in progress" failure belongs to a second caller, so it must not
                // release the flag or actuator owned by the run already in progress.
                if (!error.matches(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS)) {
                    smartLinkInProgress.set(false);
                    smartLinkActuator = null;
                }
                BindTraceFactory.getInstance().buildSmartLinkConfigResult(error.getCode(), null, -1, srNode);
                if (smartLinkCallback != null) {
                    smartLinkCallback.onSmartLinkCallback(null, uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                }
            }
        });

        // compareAndSet lets exactly one caller move the flag from false to true; a caller that
        // loses gets "config in progress" at once.
        if (!smartLinkInProgress.compareAndSet(false, true)) {
            callBackActuator.onFailure(uSDKErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError());
            return;
        }
        // Stored so stopSmartLinkConfig can cancel this run.
        smartLinkActuator = callBackActuator;

        if (!uSDKManager.getSingleInstance().isStarted()) {
            callBackActuator.onFailure(ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        // The timeout must be 30 to 120 seconds.
        if (timeout < 30 || timeout > 120) {
            uSDKLogger.e("CFG&BD", "SMLK", "illegal parameter timeout :" + timeout);
            callBackActuator.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        // An empty password is allowed; a non-empty one must be 8 to 64 characters, so "1234567"
        // fails and "12345678" passes.
        if (!TextUtils.isEmpty(password) && (password.length() > 64 || password.length() < 8)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password length : " + password.length());
            callBackActuator.onFailure(ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError());
            return;
        }
        // The SSID must be 1 to 32 characters.
        if (TextUtils.isEmpty(ssid) || ssid.length() > 32) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
            callBackActuator.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        // Each non-empty uplus id must be exactly 32 or 64 characters; empty entries are skipped.
        // The list is copied before it is checked.
        if (!CollectionUtil.isNullOrEmpty(uplusIDList)) {
            ArrayList<String> list = new ArrayList<>(uplusIDList);
            for (String id : list) {
                if (!TextUtils.isEmpty(id) && id.length() != 32 && id.length() != 64) {
                    callBackActuator.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
                    return;
                }
            }
        }
        // The binder gets the checked values. Its result goes back through the same wrapper, so
        // the flag is released on completion.
        SmartLinkBinder smartLinkBind = new SmartLinkBinder(new SmartLinkBindInfo.Builder()
                .routerInfo(ssid, password)
                .deviceId(deviceId)
                .uplusIds(uplusIDList)
                .timeout(timeout)
                .csNode(csNode)
                .security(isSecurity)
                .build());
        smartLinkBind.setTraceNode(srNode);
        smartLinkBind.bindDevice(new BindCallbackAdapter() {
            @Override
            public void onSuccess(Object device) {
                notifyDeviceBound((uSDKDevice)device);
            }

            public void notifyDeviceBound(uSDKDevice device) {
                callBackActuator.onSuccess(device);
            }

            @Override
            public void onFailure(uSDKError error) {
                callBackActuator.onFailure(error);
            }
        });
    }

    /**
     * Stops the Wi-Fi configuration and the search ack receiver together.
     */
    private void stopConfigAndSearch() {
        ConfigManager.getInstance().stopWifiConfig();
        SearchManager.getInstance().unregisterAckReceiver();
    }

    /**
     * Polls findConfigDevice about every 500 ms. A cancel request wins even in the same pass that
     * finds the device, and a device found before the deadline becomes the result.
     */
    private void waitConfigDevice(String subModule, int timeout, String devIdPattern, APSmartConfigResult result) {
        uSDKDevice device = null;
        // The millisecond deadline is computed in int arithmetic before widening; a 100-second
        // timeout adds 100000 ms.
        long maxLastTime = System.currentTimeMillis() + timeout * 1000;
        while (true) {
            device = findConfigDevice(subModule, devIdPattern);
            // stop waiting when the configuration was canceled
            if (configCanceled.get()) {
                result.setResultError(uSDKErrorConst.ERR_USDK_CONFIG_BE_CANCELED);
                return;
            } else if (device != null) {
                break;
            } else {
                long curTime = System.currentTimeMillis();
                //检查配置超时时间
                long remainTime = maxLastTime - curTime;
                if (remainTime < 0) {
                    break;
                }
                SystemClock.sleep(500);
            }
        }
        // find the config device successfully
        if (device != null) {
            // For the isEppType build these two progress logs are skipped; the result is set
            // either way.
            if (!VersionInfo.getInstance().isEppType()) {
                uSDKLogger.i("CFG&BD", subModule, "find config device :" + device);
            }
            result.setDevice(device);
            result.setResultError(uSDKErrorConst.RET_USDK_OK);
        } else {
            //set config error
            if (!VersionInfo.getInstance().isEppType()) {
                uSDKLogger.i("CFG&BD", subModule, "config not find dev " + devIdPattern);
            }
            result.setResultError(uSDKErrorConst.ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE);
        }
    }

    /**
     * Searches the Wi-Fi search list for an id ending with the pattern, ignoring case, then
     * resolves that id through getDevice. The device must be both discovered and in this table; an
     * empty pattern returns null.
     */
    private uSDKDevice findConfigDevice(String subModule, String devIdPattern) {
        uSDKDevice device = null;
        uSDKLogger.d("CFG&BD", subModule, "findMatchDeviceByDevId %s", devIdPattern);
        if (!TextUtils.isEmpty(devIdPattern)) {
            String recordId = null;
            ArrayList<DeviceInfo> list = SearchManager.getInstance().getAllWifiDevices();
            for (DeviceInfo device2 : list) {
                if (null != device2.getDevId()) {
                    if (device2.getDevId().toUpperCase().endsWith(devIdPattern.toUpperCase())) {
                        recordId = device2.getDevId();
                        break;
                    }
                }
            }
            if (recordId == null) {
                uSDKLogger.d("CFG&BD", subModule, "findMatchDeviceByDevId %s, not found in search list", devIdPattern);
            } else {
                device = uSDKDeviceManager.getSingleInstance().getDevice(recordId);
            }
        }
        return device;
    }

    @LegacyApi
    public void stopSmartLinkConfig(IuSDKCallback callback) {
        // Stops the config first, then fails any active run with "canceled", which releases the
        // flag. The caller always gets RET_USDK_OK, posted through notifyCallback.
        stopConfigAndSearch();
        CallbackWrapper<uSDKDevice> callBackActuator = smartLinkActuator;
        if (callBackActuator == null) {
            notifyCallback(callback, uSDKErrorConst.RET_USDK_OK);
        } else {
            callBackActuator.onFailure(ErrorConst.ERR_USDK_CONFIG_BE_CANCELED.toError());
            notifyCallback(callback, uSDKErrorConst.RET_USDK_OK);
        }
    }

    /**
     * 从配置好的手机端获取配置信息
     *
     * @param callback 回调接口
     */
    @Deprecated
    public void getSoftApDeviceConfigInfo(IuSDKSoftApDeviceConfigInfoCallback callback) {
        // Same as the traced overload with no parent trace node.
        getSoftApDeviceConfigInfo(null, callback);
    }

    @Deprecated
    public void getSoftApDeviceConfigInfo(TraceNode csNode, IuSDKSoftApDeviceConfigInfoCallback callback) {
        // The query blocks in doInBackground. onPostExecute traces the error id and the MAC from
        // the returned info, or null when there is none.
        TraceNode srNode = BindTraceFactory.getInstance().buildSoftApConfigInfoRequest(csNode);
        new AsyncExecutor<Void, Void, ConfigResult>() {
            @Override
            protected ConfigResult doInBackground(Void... voids) {
                return getSoftApInfo(srNode);
            }

            @Override
            protected void onPostExecute(ConfigResult info) {
                int errNo = info.errorConst.getErrorId();
                String devId = info.configInfo == null ? null : info.configInfo.getMac();
                BindTraceFactory.getInstance().buildSoftApConfigInfoResult(errNo, devId, srNode);
                if (callback == null) {
                    uSDKLogger.i("CFG&BD", "BD-INF", "getSoftApDeviceConfigInfo callback is null,so give up this callback.");
                } else {
                    callback.onSoftApDeviceConfigInfoCallback(info.errorConst, info.configInfo);
                }
            }
        }.execute();
    }

    /**
     * 查询SoftAp设备配置信息
     */
    private ConfigResult getSoftApInfo(TraceNode traceNode) {
        // Not started gives ERR_USDK_UNSTARTED. Otherwise info starts as a timeout and is returned
        // by the 5200 ms wait, updated if ConfigManager replies in time.
        ConfigResult info = new ConfigResult();
        if (!uSDKManager.getSingleInstance().isStarted()) {
            info.errorConst = uSDKErrorConst.ERR_USDK_UNSTARTED;
        } else {
            info.errorConst = uSDKErrorConst.ERR_USDK_TIMEOUT;
            LinearActuator<ConfigResult> actuator = new LinearActuator<>();
            return actuator.execute(() -> requestSoftApInfo(traceNode, info, actuator), info, 5200L);
        }
        return info;
    }

    private void requestSoftApInfo(TraceNode traceNode, ConfigResult info, LinearActuator<ConfigResult> actuator) {
        // Success wraps the returned config info and sets RET_USDK_OK; failure converts the code
        // and leaves configInfo null.
        ConfigManager.getInstance().queryDeviceConfigInfo(true, traceNode, new ICallback<CommonResult<DeviceConfigInfo>>() {
            @Override
            public void onSuccess(CommonResult<DeviceConfigInfo> commonResult) {
                info.configInfo = new uSDKDeviceConfigInfo(commonResult.getData());
                info.errorConst = uSDKErrorConst.RET_USDK_OK;
                actuator.setResult(info);
            }

            @Override
            public void onFailure(uSDKError error) {
                info.errorConst = uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode()));
                actuator.setResult(info);
            }
        });
    }

    /**
     * 获取云端连接状态
     *
     * @return 连接状态
     */
    public uSDKCloudConnectionState getCloudConnectionState() {
        // Converts the cloud status by its enum name, so the two state enums must keep matching
        // names.
        return uSDKCloudConnectionState.getInstance(getCloudState().name());
    }

    /**
     * No client, or a client reporting null, counts as UNCONNECTED.
     */
    private ConnectStatus getCloudState() {
        if (cloudUser != null) {
            ConnectStatus status = cloudUser.getConnectStatus();
            if (status != null) {
                return status;
            }
        }
        return ConnectStatus.UNCONNECTED;
    }

    @LegacyApi
    public void getSmartLinkConfigErrorInfo(String uplusId, IuSDKCallback callback) {
        // The check runs in doInBackground and only its error code reaches the callback.
        new AsyncExecutor<Void, Void, uSDKErrorConst> () {
            @Override
            protected uSDKErrorConst doInBackground(Void... voids) {
                return checkSsidForErrorInfo(uplusId);
            }

            @Override
            protected void onPostExecute(uSDKErrorConst errorConst) {
                if (callback == null) {
                    uSDKLogger.i("getSmartLinkConfigErrorInfo callback is null,so give up this callback.");
                } else {
                    callback.onCallback(errorConst);
                }
            }
        }.execute();
    }

    /**
     * The phone must currently be on a device hotspot before ConfigManager is asked for the
     * SmartLink error. The SSID must start with one of three fixed prefixes and end with four
     * uppercase letters or digits. When the uplus id parses to a known type, that type's code must
     * sit in between.
     */
    private uSDKErrorConst checkSsidForErrorInfo(String uplusId) {
        uSDKErrorConst errorConst;
        if (!uSDKManager.getSingleInstance().isStarted()) {
            errorConst = uSDKErrorConst.ERR_USDK_UNSTARTED;
        } else {
            DirectoryProvider.TypeInfo info = DirectoryProvider.parse(uplusId);
            String ssidRegex;
            if (DeviceStatusInfo.UNKNOWN == info.getType()) {
                ssidRegex = "^(((U|GE)-)|(Vendor-u))([0-9A-Z]+)([0-9A-Z]{4})$";
            } else {
                ssidRegex = "^(((U|GE)-)|(Vendor-u))" + info.getType().getTypeCode() + "([0-9A-Z]{4})$";
            }
            String ssid = NetworkUtils.getWifiSsid(ServiceConfig.getInstance().getContext());
            if (!ssid.matches(ssidRegex)) {
                uSDKLogger.e("tryGetSmartLinkConfigErrorInfo error,type is %s,but ssid is %s", info.getType(), ssid);
                errorConst = uSDKErrorConst.ERR_USDK_SSID_NOT_MATCHING;
            } else {
                LinearActuator<uSDKErrorConst> actuator = new LinearActuator<>();
                // Waits up to 5200 ms for the config manager's answer, falling back to
                // ERR_USDK_TIMEOUT.
                errorConst = actuator.execute(() -> requestSmartLinkErrorInfo(actuator), uSDKErrorConst.ERR_USDK_TIMEOUT, 5200L);
            }
        }
        return errorConst;
    }

    private static void requestSmartLinkErrorInfo(LinearActuator<uSDKErrorConst> actuator) {
        ConfigManager.getInstance().getSmartLinkConfigErrorInfo(error -> onSmartLinkErrorInfo(actuator, error));
    }

    /**
     * Converts the config manager's ErrorConst to the legacy enum and releases the wait.
     */
    private static void onSmartLinkErrorInfo(LinearActuator<uSDKErrorConst> actuator, ErrorConst error) {
        actuator.setResult(uSDKErrorConst.getErrorConst(error));
    }

    @LegacyApi
    public void startScanConfigurableDevice(Context context, IuSDKCallback callback) {
        // Starts no scan here; it only posts RET_USDK_OK to the callback.
        TaskExecutor.getInstance().post(() -> notifyScanStarted(callback));
    }

    private static void notifyScanStarted(IuSDKCallback callback) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(ErrorConst.RET_USDK_OK));
        }
    }

    /**
     * Wraps one scan result for the public API; each call makes a new object.
     */
    private ConfigurableDevice toConfigurableDevice(ScanDevice device) {
        return new ConfigurableDevice(device);
    }

    /**
     * Volatile so the scan bridge sees the latest listener without locking.
     */
    private volatile IDeviceScanListener scanListener;
    private final AtomicBoolean scanListenerAdded = new AtomicBoolean(false);

    /**
     * The bridge to SearchController is added only by the first call. Later calls just change the
     * target, and null stops delivery without removing the bridge.
     */
    public void setDeviceScanListener(IDeviceScanListener deviceScanListener) {
        uSDKLogger.d("setDeviceScanListener <%s>", deviceScanListener);
        scanListener = deviceScanListener;
        if (!scanListenerAdded.compareAndSet(false, true)) {
            return;
        }
        SearchController.getInstance().addScanListener(new DeviceScanListener() {
            @Override
            public void onDeviceFound(ScanDevice scanDevice) {
                uSDKLogger.d("SearchManager onDeviceScanned:" + scanDevice.getDeviceKey());
                // Read once into a local variable, so a concurrent change between the null check
                // and the call cannot cause a null dereference.
                IDeviceScanListener listener = scanListener;
                if (listener != null) {
                    listener.onDeviceScanned(toConfigurableDevice(scanDevice));
                }
            }

            @Override
            public void onDeviceLost(ScanDevice scanDevice) {
                uSDKLogger.d("SearchManager onDeviceRemoved:" + scanDevice.getDeviceKey());
                IDeviceScanListener listener = scanListener;
                if (listener != null) {
                    listener.onDeviceRemoved(toConfigurableDevice(scanDevice));
                }
            }
        });
    }

    /**
     * Returns the current client, which is null before login and after logout.
     */
    public CloudClient getCloudClient() {
        return cloudUser;
    }

    @LegacyApi
    public void stopScanConfigurableDevice(IuSDKCallback callback) {
        // Stops no scan here; it only posts RET_USDK_OK to the callback.
        TaskExecutor.getInstance().post(() -> notifyScanStopped(callback));
    }

    private static void notifyScanStopped(IuSDKCallback callback) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(ErrorConst.RET_USDK_OK));
        }
    }

    /**
     * Converts the controller's current scan results into ConfigurableDevice wrappers on each
     * call.
     */
    @ApiAnnotation
    public ArrayList<ConfigurableDevice> getConfigurableDeviceList() {
        return CollectionUtil.convertList(SearchController.getInstance().getScannedDevices(),
                this::toConfigurableDevice);
    }

    /**
     * Shared between the background query and its callback; it holds the legacy error code and the
     * config info.
     */
    private class ConfigResult {
        private uSDKErrorConst errorConst;
        private uSDKDeviceConfigInfo configInfo;
    }

    //endregion

    //region 免密接口实现

    @Deprecated
    public void configDeviceByNoPassword(String deviceID, int timeout, IuSDKConfigCallback configCallback) {
        // Passes a null uplus id.
        configDeviceByNoPassword(deviceID, null, timeout, configCallback);
    }
    @Deprecated
    public void configDeviceByNoPassword(String deviceID, String uplusID, int timeout, IuSDKConfigCallback configCallback) {
        // Passes a null parent trace node.
        configDeviceByNoPassword(deviceID, uplusID, timeout, null, configCallback);
    }

    @Deprecated
    public void configDeviceByNoPassword(String deviceID, String uplusID, int timeout, TraceNode csNode, IuSDKConfigCallback configCallback) {
        TraceNode srNode = BindTraceFactory.getInstance()
                .buildConfigNoPasswordRequest(deviceID, uplusID, timeout, csNode);
        // The id is upper-cased once so later suffix matches against search results do not depend
        // on case; an empty or null id is passed as is.
        String configDevId = !TextUtils.isEmpty(deviceID) ? deviceID.toUpperCase() : deviceID;
        new AsyncExecutor<Void, Void, APSmartConfigResult>() {
            @Override
            protected APSmartConfigResult doInBackground(Void... params) {
                return runNoPasswordConfig(configDevId, uplusID, timeout);
            }

            @Override
            protected void onPostExecute(APSmartConfigResult apSmartConfigResult) {
                uSDKDevice device = apSmartConfigResult.getDevice();
                final String scm = apSmartConfigResult.getScm();
                BindTraceFactory.getInstance()
                        .buildConfigNoPasswordResponse(apSmartConfigResult.getResultError().getErrorId(),
                                device == null ? "" : device.getDeviceId(), device == null ? -1 : device.getSecurityVersion(),
                                scm, srNode);

                if (configCallback == null) {
                    uSDKLogger.i("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up this callback.");
                    return;
                }
                uSDKLogger.i("CFG&BD", "NOPWD", "configDeviceByNoPassword return<%s>,device is <%s>",
                        apSmartConfigResult.getResultError(), apSmartConfigResult.getDevice());
                configCallback.onConfigCallback(apSmartConfigResult.getDevice(), apSmartConfigResult.getResultError());
            }
        }.execute();
    }
    @Deprecated
    public void stopNoPasswordConfig(IuSDKCallback callback) {
        // Runs the stop in doInBackground and hands only the code to the callback.
        new AsyncExecutor<Void, Void, uSDKErrorConst>() {
            @Override
            protected uSDKErrorConst doInBackground(Void... voids) {
                return stopNoPasswordConfigInternal();
            }

            @Override
            protected void onPostExecute(uSDKErrorConst result) {
                if (callback == null) {
                    uSDKLogger.i("CFG&BD", "NOPWD", "stopNoPasswordConfig callback is null,so give up this callback.");
                } else {
                    callback.onCallback(result);
                }
            }
        }.execute();
    }

    /**
     * 停止免密配置
     */
    private uSDKErrorConst stopNoPasswordConfigInternal() {
        // The cancel flag is raised even before the SDK check, so a running wait ends on its next
        // pass whatever this call returns.
        setConfigCanceled(true);
        uSDKErrorConst callBackCode;
        if (!uSDKManager.getSingleInstance().isStarted()) {
            callBackCode = uSDKErrorConst.ERR_USDK_UNSTARTED;
        } else {
            LinearActuator<uSDKErrorConst> actuator = new LinearActuator<>();
            callBackCode = actuator.execute(() -> stopNoPasswordInternal(actuator), uSDKErrorConst.ERR_USDK_TIMEOUT, 5200L);
        }
        return callBackCode;
    }

    private static void stopNoPasswordInternal(LinearActuator<uSDKErrorConst> actuator) {
        ConfigManager.getInstance().stopNoPasswordConfig(error -> onNoPasswordStopped(actuator, error));
    }

    private static void onNoPasswordStopped(LinearActuator<uSDKErrorConst> actuator, ErrorConst error) {
        actuator.setResult(uSDKErrorConst.getErrorConst(error));
    }

    /**
     * A null or failed send leaves the error from the config manager. Otherwise the device is
     * awaited in the time left, and a send that used up the timeout reports ERR_USDK_TIMEOUT.
     */
    private APSmartConfigResult runNoPasswordConfig(String deviceID, String uplusID, int timeout) {
        APSmartConfigResult result = new APSmartConfigResult();
        if (!uSDKManager.getSingleInstance().isStarted()) {
            result.setResultError(uSDKErrorConst.ERR_USDK_UNSTARTED);
        } else {
            long configStartTime = System.currentTimeMillis();
            final LinearActuator<Boolean> actuator = new LinearActuator<>();
            result.setResultError(uSDKErrorConst.ERR_USDK_TIMEOUT);
            // The send waits up to the timeout plus 200 ms and defaults to false, so a missing
            // reply counts as not sent.
            boolean sent = actuator.execute(() -> sendNoPasswordConfig(deviceID, uplusID, timeout, result, actuator)
                    ,false,timeout * 1000L + 200L);
            int configTakeTime = (int) ((System.currentTimeMillis() - configStartTime) / 1000);
            // If the timeout is 60 and sending took 15 seconds, waitConfigDevice gets 45. If
            // sending took 60 or more, no wait happens.
            int timeOutLeft = timeout - configTakeTime;
            if (!sent) {
                uSDKLogger.e("CFG&BD", "NOPWD", "no password config request fail<%s>", result.getResultError());
            } else if (timeOutLeft > 0) {
                waitConfigDevice("NOPWD", timeOutLeft, deviceID, result);
            } else {
                result.setResultError(uSDKErrorConst.ERR_USDK_TIMEOUT);
            }
        }
        return result;
    }

    /**
     * Success clears any old cancel request and keeps the "scm" extra for the trace, then releases
     * the wait with true.
     */
    private void sendNoPasswordConfig(String deviceID, String uplusID, int timeout, APSmartConfigResult result, LinearActuator<Boolean> actuator) {
        ConfigManager.getInstance().startNoPasswordConfig(deviceID, uplusID, timeout, new ICallback<CommonResult<String>>() {
            @Override
            public void onSuccess(CommonResult<String> data) {
                setConfigCanceled(false);
                String scm = (String) data.getExtra("scm");
                result.setScm(scm);
                actuator.setResult(true);
            }

            @Override
            public void onFailure(uSDKError error) {
                // A "config in progress" failure comes from another run, so it leaves that run's
                // cancel flag as it is.
                if (!error.matches(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS)) {
                    setConfigCanceled(false);
                }
                result.setResultError(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                actuator.setResult(false);
            }
        });
    }
    //endregion

    protected DeviceListProcessor getDeviceSelector() {
        // Exposes the selector chosen at construction to other classes in the package.
        return deviceSelector;
    }

    //region storage management
    private void storeDevice(uSDKDevice newDevice) {
        // The delete listener is attached before the device is put in the map, so a device can
        // remove itself by id at any later point.
        if (newDevice != null) {
            newDevice.setDeviceDelListener(this::removeDevice);
            deviceMap.put(newDevice.getDeviceId(), newDevice);
        }
    }

    /**
     * Removes by exact key; a null id is ignored.
     */
    private void removeDevice(String deviceID) {
        if (deviceID != null) {
            deviceMap.remove(deviceID);
        }
    }

    /**
     * Sends a one-element list to NotifierHub; the return value only says whether a device was
     * given.
     */
    private boolean notifyDeviceAdded(uSDKDevice newDevice) {
        boolean notify = false;
        if (newDevice != null) {
            notify = true;
            ArrayList<uSDKDevice> deviceInfoList = new ArrayList<>(1);
            deviceInfoList.add(newDevice);
            NotifierHub.getInstance().notifyDeviceAdded(deviceInfoList);
        }

        return notify;
    }

    /**
     * The map is copied and cleared first, so new lookups miss the devices while their disconnects
     * are still in flight.
     */
    protected void clearDevices() {
        ArrayList<uSDKDevice> list = new ArrayList<>(deviceMap.values());
        deviceMap.clear();
        for (uSDKDevice item : list) {
            item.disconnect(new SdkCallback((value)-> destroyDevice(item,value)));
        }
    }

    /**
     * Every device is destroyed after its disconnect returns, whether or not it succeeded;
     * failures are only logged.
     */
    private static void destroyDevice(uSDKDevice item,uSDKErrorConst errorConst) {
        if (errorConst != uSDKErrorConst.RET_USDK_OK) {
            uSDKLogger.e("clearDeviceMap: disconnect device id=%s fail err=%d", item.getDeviceId(),
                    errorConst.getErrorId());
        }
        item.destroy();
    }

    protected void releaseDeviceManager() {
        clearDevices();
        // The smart-device listener is only removed for the safe build type, matching the selector
        // chosen in initDeviceSelector.
        if (VersionInfo.getInstance().isSafeType()) {
            SmartDeviceManager.getInstance().removeDeviceManagerListener(smartDeviceListener);
            smartDevicePrefix = null;
        }
    }

    @ApiAnnotation
    public void setKeepLocalOnline(boolean flag) {
        uSDKLogger.d("setKeepLocalOnline %s", flag);
        // The flag and the selector are set together; isKeepLocalOnline reads only the flag.
        keepLocalOnline.set(flag);
        deviceSelector.setEnabled(flag);
    }

    /**
     * Reads the last value set by setKeepLocalOnline, false by default.
     */
    protected boolean isKeepLocalOnline() {
        return keepLocalOnline.get();
    }

    //endregion

    //region b user interface implement

    /**
     * 查询授权设备列表
     */
    public void getAuthDeviceList(final IuSDKResultCallback<ArrayList<uSDKDevice>> callback) {
        // Every early failure is posted to TaskExecutor, not called inline. An empty stored token
        // means no gateway login, which gives ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("sdk is not start,please start first!");
            TaskExecutor.getInstance().post(() -> notifyUnstarted(callback));
        } else if (Looper.getMainLooper() == Looper.myLooper()) {
            //耗时操作只能在子线程中执行，不能在主线程中执行，避免阻塞界面
            uSDKLogger.e("tryDisconnectToGateway error, this thread is UI Thread!");
            TaskExecutor.getInstance().post(() -> notifyMainThreadError(callback));
        } else {
            final String token = ServiceConfig.getInstance().getToken();
            Context mContext = ServiceConfig.getInstance().getContext();
            if (TextUtils.isEmpty(token)) {
                TaskExecutor.getInstance().post(() -> notifyNotConnected(callback));
            } else {
                DeviceCloudApi.getInstance().requestDeviceTokenInfoList(mContext,token,
                        (errorConst, deviceTokenInfos) -> onDeviceTokens(callback,errorConst,deviceTokenInfos));
            }
        }
    }

    /**
     * A null callback is skipped.
     */
    private static void notifyUnstarted(IuSDKResultCallback callback) {
        if (callback != null) {
            callback.onFail(uSDKErrorConst.ERR_USDK_UNSTARTED);
        }
    }

    /**
     * A null callback is skipped.
     */
    private static void notifyMainThreadError(IuSDKResultCallback callback) {
        if (callback != null) {
            callback.onFail(uSDKErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD);
        }
    }

    /**
     * A null callback is skipped.
     */
    private static void notifyNotConnected(IuSDKResultCallback callback) {
        if (callback != null) {
            callback.onFail(uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
        }
    }

    /**
     * Ids already in the table reuse that device. Unknown ids get a new uSDKDevice that is
     * returned but not stored. The callback is invoked directly from here, not posted.
     */
    private void onDeviceTokens(IuSDKResultCallback callback, ErrorConst error,
            DeviceTokenInfo[] deviceTokenInfos) {
        if (error.equals(ErrorConst.RET_USDK_OK)) {
            ArrayList<uSDKDevice> uSDKDevices = new ArrayList<>();
            for (int i = 0, len = deviceTokenInfos.length; i < len; i++) {
                DeviceTokenInfo deviceTokenInfo = deviceTokenInfos[i];
                String retDeviceId = deviceTokenInfo.getDeviceId();
                uSDKDevice device = getDevice(retDeviceId);
                if (device != null) {
                    uSDKDevices.add(device);
                } else {
                    uSDKLogger.i("new uSDKDevice()");
                    uSDKDevice uSDKDevice = new uSDKDevice(retDeviceId);
                    uSDKDevices.add(uSDKDevice);
                }
            }
            callback.onSuccess(uSDKDevices);
        } else {
            callback.onFail(uSDKErrorConst.getErrorConst(error));
        }
    }

    @Deprecated
    @ApiAnnotation
    public void bindDevice(final uSDKDevice device, final String deviceName, final int timeout, final IuSDKCallback iuSDKCallback) {
        // Same as the traced overload with no parent trace node.
        bindDevice(device, deviceName, timeout, null, iuSDKCallback);
    }

    //region 绑定设备接口实现
    @ApiAnnotation
    public void bindDevice(final uSDKDevice device, final String deviceName, final int timeout,TraceNode csNode, final IuSDKCallback iuSDKCallback) {
        // The timeout must be 20 to 120 seconds and is checked in the background task. Both the
        // request and the response are traced with the device id, or an empty id for a null
        // device.
        final TraceNode srNode = BindTraceFactory.getInstance().buildBindDeviceV2Request(device == null ? "" : device.getDeviceId(), deviceName, timeout, csNode);
        new AsyncExecutor<Void, Void, uSDKErrorConst>() {
            @Override
            protected uSDKErrorConst doInBackground(Void... params) {
                uSDKErrorConst result;
                if (timeout < 20 || timeout > 120) {
                    result = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                    uSDKLogger.e("CFG&BD", "BD2CLD", "timeout is invalid");
                } else {
                    result = bindDeviceInternal(device,deviceName,timeout,srNode);
                }
                return result;
            }

            @Override
            protected void onPostExecute(uSDKErrorConst result) {
                BindTraceFactory.getInstance().buildBindDeviceV2Response(result.getErrorId(),
                        device == null ? "" : device.getDeviceId(), srNode);
                uSDKLogger.d("CFG&BD", "BD2CLD", "bindDevice result<%s>", result);
                if (iuSDKCallback != null) {
                    iuSDKCallback.onCallback(result);
                }
            }
        }.execute();
    }

    /**
     * 绑定设备到Cloud
     *
     * @param device     要绑定的设备
     * @param deviceName 设备名称
     * @param timeout    超时时间（秒）
     * @return 绑定结果
     */
    private uSDKErrorConst bindDeviceInternal(uSDKDevice device, String deviceName, int timeout, TraceNode traceNode) {
        // Uses DeviceBinder's cancel-flag map as the in-progress mark: an entry means this device
        // is already binding. The entry is added before binding and removed afterwards, whatever
        // the outcome.
        uSDKErrorConst lastError;
        if (device == null) {
            uSDKLogger.e("CFG&BD", "BD2CLD", "device is null");
            lastError = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        } else if (DeviceBinder.getInstance().getCancelFlags().get(device.getDeviceId()) != null) {
            // An entry already exists, so a second bind for the same device is refused instead of
            // running alongside the first.
            uSDKLogger.e("CFG&BD", "BD2CLD", "bind device cancelled");
            lastError = uSDKErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING;

        } else {
            String token = ServiceConfig.getInstance().getToken();
            if (TextUtils.isEmpty(token)) {
                uSDKLogger.e("CFG&BD", "BD2CLD", "bind token is null");
                lastError = uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST;
            } else {
                DeviceBinder.getInstance().getCancelFlags().put(device.getDeviceId(), new AtomicBoolean(false));
                // One deadline covers both steps: for a 60-second timeout, retryBindDevice must
                // finish within 60 s of this point, including the time spent getting bind info.
                long endTime = System.currentTimeMillis() + timeout * 1000L;

                // Bind info is fetched with the login token first; only if that succeeds is the
                // result replaced by the bind attempt, which uses the info's data and trace node.
                CommonResult<String> ret = device.retryGetDeviceBindInfo(token, timeout, traceNode);
                if (ret.getRet().matches(ErrorConst.RET_USDK_OK)) {
                    ret.setRet(DeviceBinder.getInstance().retryBindDevice(device.getDeviceId(), deviceName, ret.getData(), endTime, (TraceNode) ret.getExtra("node")));
                }

                DeviceBinder.getInstance().getCancelFlags().remove(device.getDeviceId());
                // The bind's uSDKError is mapped back through its numeric code to the legacy enum.
                ErrorConst errorConst = ErrorConst.getErrorConstById(ret.getRet().getCode());
                lastError = uSDKErrorConst.getErrorConst(errorConst);
            }
        }

        return lastError;
    }

    /**
     * 停止绑定设备
     *
     * @param device 停止绑定的设备
     */
    @ApiAnnotation
    public void stopBindDevice(final uSDKDevice device, final IuSDKCallback iuSDKCallback) {
        // Runs the flag check in doInBackground and returns its code.
        new AsyncExecutor<Void, Void, uSDKErrorConst>() {
            @Override
            protected uSDKErrorConst doInBackground(Void... params) {
                return stopBindInternal(device);
            }

            @Override
            protected void onPostExecute(uSDKErrorConst result) {
                if (iuSDKCallback != null) {
                    iuSDKCallback.onCallback(result);
                }
            }
        }.execute();
    }
    /**
     * Cancels only a bind in progress: an existing entry is replaced with a true flag for
     * DeviceBinder to see. Without an entry it returns ERR_USDK_DEVICE_IS_NOT_IN_BINDING.
     */
    private synchronized uSDKErrorConst stopBindInternal(uSDKDevice device) {
        uSDKErrorConst error;
        if (device == null) {
            error = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        } else if (DeviceBinder.getInstance().getCancelFlags().get(device.getDeviceId()) != null) {
            DeviceBinder.getInstance().getCancelFlags().put(device.getDeviceId(), new AtomicBoolean(true));
            error = uSDKErrorConst.RET_USDK_OK;
        } else {
            error = uSDKErrorConst.ERR_USDK_DEVICE_IS_NOT_IN_BINDING;
        }
        return error;
    }

    //endregion

    //region 解绑设备接口实现
    @ApiAnnotation
    public void unbindDevice(final uSDKDevice device, final int timeout, final IuSDKCallback iuSDKCallback) {
        // The unbind runs and waits in doInBackground; a null callback is skipped.
        new AsyncExecutor<Void, Void, uSDKErrorConst>() {
            @Override
            protected uSDKErrorConst doInBackground(Void... params) {
                return unbindDeviceInternal(device,timeout);
            }

            @Override
            protected void onPostExecute(uSDKErrorConst result) {
                if(iuSDKCallback != null) {
                    iuSDKCallback.onCallback(result);
                }
            }
        }.execute();
    }
    /**
     * A null device or a timeout outside 20 to 120 seconds is refused before any request.
     */
    private uSDKErrorConst unbindDeviceInternal(uSDKDevice device, int timeout) {
        uSDKErrorConst callBackCode;

        if (device == null) {
            callBackCode = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        } else if (timeout < 20 || timeout > 120) {
            callBackCode = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            uSDKErrorConst result = uSDKErrorConst.ERR_USDK_TIMEOUT;
            LinearActuator<uSDKErrorConst> actuator = new LinearActuator<>();
            // Waits the timeout plus 200 ms, 30200 ms for a 30-second timeout, falling back to
            // ERR_USDK_TIMEOUT.
            callBackCode = actuator.execute(() -> sendUnbind(device, timeout, actuator),
                    result, timeout * 1000L + 200);
        }

        return callBackCode;
    }

    /**
     * Uses the stored login token and passes the device id and timeout to DeviceBinder. Either
     * reply releases the wait with its code.
     */
    private void sendUnbind(uSDKDevice device, int timeout, LinearActuator<uSDKErrorConst> actuator) {
        DeviceBinder.getInstance().unbindDevice(device.getDeviceId(), timeout,
                ServiceConfig.getInstance().getToken(), new IuSDKResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        uSDKLogger.d("CFG&BD", "BD2CLD", "tryUnbindDevice onBindCallback  ok %s", data);
                        actuator.setResult(uSDKErrorConst.RET_USDK_OK);
                        uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice receiveUnbind msg");
                    }

                    @Override
                    public void onFail(uSDKErrorConst errorConst) {
                        uSDKLogger.d("CFG&BD", "BD2CLD", "tryUnbindDevice onBindCallback error %d", errorConst.getErrorId());
                        actuator.setResult(errorConst);
                    }
                });
    }
    //endregion

    //region util for notify result
    private void notifyCallback(IuSDKCallback callback, uSDKErrorConst error) {
        // Posted to TaskExecutor so the callback runs as a later task; a null callback or a null
        // error sends nothing.
        if (callback != null && error != null) {
            TaskExecutor.getInstance().post(() -> invokeCallback(callback, error));
        }
    }

    private static void invokeCallback(IuSDKCallback callback, uSDKErrorConst error) {
        callback.onCallback(error);
    }

    private void notifyFailure(IuSDKResultCallback callback, uSDKErrorConst error) {
        if (callback != null && error != null) {
            TaskExecutor.getInstance().post(() -> invokeFailure(callback, error));
        }
    }

    private static void invokeFailure(IuSDKResultCallback callback, uSDKErrorConst error) {
        callback.onFail(error);
    }
    private <T> void notifySuccess(IuSDKResultCallback<T> callback, final T t) {
        if (callback != null && t != null) {
            TaskExecutor.getInstance().post(() -> invokeSuccess(callback, t));
        }
    }

    private static void invokeSuccess(IuSDKResultCallback callback, Object result) {
        callback.onSuccess(result);
    }
    /**
     * Whether the app stopped the BLE search through stopBleSearch and has not started it again.
     */
    public boolean isSearchPaused() {
        return searchPaused.get();
    }

    @ApiAnnotation
    public void startBleSearch(ICallback<Void> callback) {
        // Clears the paused flag before starting, so isSearchPaused is false while the search
        // starts.
        if (uSDKManager.getSingleInstance().isStarted()) {
            searchPaused.set(false);
            SearchManager.getInstance().startBleSearch(callback);
        } else {
            CallbackUtils.failureCallback(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
        }
    }
    @ApiAnnotation
    public void stopBleSearch(ICallback<Void> callback) {
        if (uSDKManager.getSingleInstance().isStarted()) {
            // Sets the paused flag before stopping; before the SDK starts, neither call changes
            // the flag and both report ERR_USDK_UNSTARTED.
            searchPaused.set(true);
            SearchManager.getInstance().stopBleSearch(callback);
        } else {
            CallbackUtils.failureCallback(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
        }
    }
    //endregion

    //endregion
}
