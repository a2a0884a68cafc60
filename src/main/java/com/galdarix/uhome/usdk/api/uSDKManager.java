/*
 * Drives the SDK's lifecycle through one lazily created singleton. init stores the Application
 * context and the manifest app id and key, then starts ApiManager. startSDK checks the options,
 * then runs tryStartSDK on a background task: it starts the search, config and API modules at once
 * and waits up to seven seconds on a latch for their five reports. tryStopSDK mirrors this when
 * shutting down. All state changes go through setState, which ties foreground-listener and
 * SearchService registration to STATE_STARTED and STATE_UNSTART. init must run first, because
 * tryStartSDK fails with ERR_USDK_NOT_CALL_INIT when no context was stored.
 */
package com.galdarix.uhome.usdk.api;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.util.ManifestUtil;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.library.okhttp.httpdns.HttpDnsManager;
import com.galdarix.uhome.config.model.ConfigManager;
import com.galdarix.uhome.search.device.SearchController;
import com.galdarix.uhome.search.device.SearchManager;
import com.galdarix.uhome.search.service.SearchService;
import com.galdarix.uhome.trace.span.TraceManager;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKManagerListener;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;
import com.galdarix.uhome.usdk.base.api.ApiManager;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.StateListener;
import com.galdarix.uhome.usdk.base.api.VersionInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKBaseService;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.internal.DelegatingCallback;
import com.galdarix.uhome.usdk.internal.DnsTracer;
import com.galdarix.uhome.usdk.internal.NetworkTracer;
import com.galdarix.uhome.usdk.support.CallbackUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class uSDKManager {
    /**
     * Area codes passed through uSDKStartOptions; applyFeatures treats every area other than
     * IDC_AREA_CHINA as overseas.
     */
    public static final int IDC_AREA_CHINA = 0;
    public static final int IDC_AREA_NORTH_AMERICA = 1;
    public static final int IDC_AREA_EUROPE = 2;
    public static final int IDC_AREA_SOUTHEAST_ASIA = 3;

    /**
     * Serves both as the size of the start latch and as the minimum number of results tryStartSDK
     * needs to judge success.
     */
    private static final int START_MODULE_COUNT = 5;

    /**
     * Holder idiom: the JVM initializes this nested class on the first getSingleInstance call, and
     * class initialization guarantees one construction even when the first calls are concurrent.
     */
    private static class SingleInstanceHolder {
        private static uSDKManager instance = new uSDKManager();
    }

    /**
     * SDK_FEATURE_DEFAULT and SDK_FEATURE_TRACE_DNS share one mask value, so passing either has
     * the same effect.
     */
    @Deprecated public static final int SDK_FEATURE_DEFAULT = uSDKFeature.TRACE_DNS.mask;          //Default
    @Deprecated public static final int SDK_FEATURE_TRACE = uSDKFeature.TRACE.mask;                  //打开追踪
    @Deprecated public static final int SDK_FEATURE_TRACE_DNS = uSDKFeature.TRACE_DNS.mask;          //打开域名监测
    @Deprecated public static final int SDK_FEATURE_TRACE_NET_SITUATION = uSDKFeature.TRACE_NET_SITUATION.mask;     //打开网络情况探测

                public static final int SDK_FEATURE_NONE = uSDKFeature.NONE.mask;            //不开启任何功能
                /**
                 * Of all masks, applyFeatures only tests the SAFE_DNS bit; outside China it
                 * accepts SDK_FEATURE_NONE and nothing else.
                 */
                public static final int SDK_FEATURE_SAFE_DNS = uSDKFeature.SAFE_DNS.mask;          //安全dns

    /**
     * Written by applyFeatures on the thread calling startSDK and read by getFeatures from any
     * thread; volatile makes the latest write visible.
     */
    private volatile int features;
    private IuSDKManagerListener managerListener;
    /**
     * Created once, then reused across every start/stop cycle, so removeListener in
     * unRegisterSystemListener receives the same object that addListener got.
     */
    private StateListener systemListener;

    //SDK状态
    private AtomicReference<uSDKState> state = new AtomicReference<uSDKState>(uSDKState.STATE_UNSTART);

    public static uSDKManager getSingleInstance() {
        return SingleInstanceHolder.instance;
    }

    private uSDKManager() {
        // Runs once, when the holder creates the instance, so the version info is in place before
        // any public method can read it.
        VersionInfo.getInstance().setInfo(1, "Phone", "5.6.0", "20191123201239");
    }

    /**
     * 通过反射启动热补丁模块
     * @return 启动成功返回true
     */
    private boolean startHotPatch(Context context) {
        // Loads the hot patch class by name at run time, so the SDK still starts when that module
        // is absent. Each checked reflection failure is logged and turns into false, and init only
        // warns on false.
        boolean ret = true;

        try {
            Class<?> hpClass = Class.forName("com.galdarix.uhome.usdk.hotpatch.HotPatch");
            Object hp = hpClass.newInstance();

            Method method = hpClass.getMethod("start", Context.class);
            method.invoke(hp, context);
        } catch (ClassNotFoundException e) {
            uSDKLogger.w("startHotPatch get ClassNotFoundException:%s", e.getMessage());
            ret = false;
        } catch (IllegalAccessException e) {
            uSDKLogger.w("startHotPatch get IllegalAccessException:%s", e.getMessage());
            ret = false;
        } catch (InstantiationException e) {
            uSDKLogger.w("startHotPatch get InstantiationException:%s", e.getMessage());
            ret = false;
        } catch (NoSuchMethodException e) {
            uSDKLogger.w("startHotPatch get NoSuchMethodException:%s", e.getMessage());
            ret = false;
        } catch (InvocationTargetException e) {
            uSDKLogger.w("startHotPatch get InvocationTargetException:%s", e.getMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * 初始化SDK
     * @param context ApplicationContext
     */
    public uSDKErrorConst init(Context context) {
        // An Activity or other non-Application context is rejected before any configuration is
        // written.
        if (!(context instanceof Application)) {
            uSDKLogger.e("uSDK init error, the context is not application Context!");
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }

        if (!startHotPatch(context)) {
            uSDKLogger.w("uSDK init warn, startHotPatch false");
        }

        uSDKLogger.init(VersionInfo.getInstance().getTypeName(), 1, ApiManager.getInstance().getVersion());

        // The stored context is what tryStartSDK checks for null. The manifest app id and key set
        // here can later be replaced by non-empty values from uSDKStartOptions.
        ServiceConfig.getInstance().setContext(context);
        ServiceConfig.getInstance().setAppId(ManifestUtil.getMetaString(context, "APP_ID"));
        ServiceConfig.getInstance().setAppKey(ManifestUtil.getMetaString(context, "APP_KEY"));

        uSDKLogger.d("sdk start init,version is %s", getuSDKVersion());
        return uSDKErrorConst.getErrorConst(ApiManager.getInstance().start());
    }

    /**
     * Called from onStateChanged on each move to STATE_STARTED; the listener object is built only
     * on the first call.
     */
    private void registerSystemListener() {
        if (systemListener == null) {
            systemListener = new StateListener() {
                @Override
                public void onForegroundChanged(final boolean foreground) {
                    // The foreground change is handed to TaskExecutor, so starting or stopping the
                    // search service does not run on the thread that delivered the event.
                    TaskExecutor.getInstance().execute(() -> handleForegroundChange(foreground));
                }

                private void handleForegroundChange(boolean foreground) {
                    // Going to background always stops search. Returning to foreground restarts it
                    // only when the active network is Wi-Fi or the device's hotspot is on, so on
                    // mobile data search stays stopped.
                    if (!foreground) {
                        SearchService.getInstance().stopService(null);
                    } else {
                        int networkType = NetworkUtils.getActiveNetworkType(ServiceConfig.getInstance().getContext());
                        if (networkType == ConnectivityManager.TYPE_WIFI || NetworkUtils.checkWifiApEnabled(ServiceConfig.getInstance().getContext())) {
                            SearchService.getInstance().startService(null);
                        }
                    }
                }
            };
        }
        ApiManager.getInstance().addListener(systemListener);
    }

    private void unRegisterSystemListener() {
        // Reached when the first start fails: onStartFailed sets STATE_UNSTART before any
        // successful start has created the listener.
        if (systemListener == null) {
            uSDKLogger.e("unRegisterSystemListener with a null SystemListener object");
        } else {
            ApiManager.getInstance().removeListener(systemListener);
        }
    }

    /**
     * 获取SDK的版本信息
     * @return 版本信息
     */
    public String getuSDKVersion() {
        // Joins the version and the first ten characters of the release date with an underscore;
        // the release date must have at least ten characters or substring throws.
        return ApiManager.getInstance().getVersion() + "_" + ApiManager.getInstance().getReleaseDate().substring(0, 10);
    }

    /**
     * 版本发布时间
     */
    public String getuReleaseDate() {
        return ApiManager.getInstance().getReleaseDate();
    }

    /**
     * Synchronized on the instance together with tryStopSDK, so a start and a stop never
     * interleave. It blocks its background thread for up to seven seconds.
     */
    private synchronized uSDKError tryStartSDK() {
        final Context ctx = ServiceConfig.getInstance().getContext();

        if (ctx == null) {
            uSDKLogger.e("uSDK start error, not call init");
            return uSDKErrorConst.ERR_USDK_NOT_CALL_INIT.toError();
        }

        // An SDK that is already started returns OK without restarting any module.
        if (getSDKState() == uSDKState.STATE_STARTED) {
            return uSDKErrorConst.RET_USDK_OK.toError();
        }

        // STATE_STARTING triggers no registration in onStateChanged; only STARTED and UNSTART do.
        setState(uSDKState.STATE_STARTING);

        //注册监听器
        NetworkUtils.acquireMulticastLock(ctx);
        // The multicast lock and the notifier are undone by onStartFailed if the start fails, and
        // by tryStopSDK after a successful start.
        DeviceEventDispatcher dispatcher = new DeviceEventDispatcher();
        NotifierHub.getInstance().addNotifier(dispatcher);

        // A copy-on-write list, because module threads append results while this thread may
        // already be iterating after the wait ends.
        final List<ErrorConst> errorConsts = new CopyOnWriteArrayList<>();
        // START_MODULE_COUNT must match the number of countDown calls expected. Here the error
        // callback is handed to three modules and the search callback to two searches, so the
        // latch opens once all five have reported.
        final CountDownLatch signalLatch = new CountDownLatch(START_MODULE_COUNT);//等待异步模块初始化信号

        // Shared by ApiManager, SearchController and the soft AP service, so it is expected to
        // report three times.
        ErrorCallback moduleStartCallback = result -> {
            uSDKLogger.d("start startModule : <%s> ", result);
            errorConsts.add(result);
            signalLatch.countDown();
        };

        // Shared by the Wi-Fi and BLE searches for the other two reports. A failure code is mapped
        // back to its ErrorConst by id.
        ICallback<Void> searchStartCallback = new ICallback<Void>() {
            @Override
            public void onSuccess(Void voidObj) {
                uSDKLogger.d("start startModule : <%s> ", uSDKErrorConst.RET_USDK_OK.toError());
                errorConsts.add(ErrorConst.RET_USDK_OK);
                signalLatch.countDown();
            }

            @Override
            public void onFailure(uSDKError uerror) {
                uSDKLogger.d("start startModule : <%s> ", uerror);
                errorConsts.add(ErrorConst.getErrorConstById(uerror.getCode()));
                signalLatch.countDown();
            }
        };

        ApiManager.getInstance().setCallback(moduleStartCallback);
        SearchController.getInstance().start(moduleStartCallback);

        SearchManager.getInstance().startWifiSearch(searchStartCallback);
        SearchManager.getInstance().startBleSearch(searchStartCallback);

        ConfigManager.getInstance().startSoftApService(moduleStartCallback);
        // Only forces the device manager singleton to exist; it adds no report to the latch.
        uSDKDeviceManager.getSingleInstance();
        try {
            int timeout = 7;
            // A timeout is not thrown. It only leaves fewer than five results, which turns into
            // ERR_USDK_TIMEOUT below.
            boolean reached = signalLatch.await(timeout, TimeUnit.SECONDS);
            uSDKLogger.d("tryStartSDK await count reached zero ? %s", reached);
        } catch (InterruptedException e) {
            uSDKLogger.e("signalLatch get excp %s ", e);
            // Restores the interrupt flag, then falls through to judge whatever results have
            // already arrived.
            Thread.currentThread().interrupt();
        }

        uSDKErrorConst ret;
        // Fewer than five reports means timeout. Otherwise the first non-OK result in arrival
        // order decides the error, and late arrivals after this check are ignored.
        if(errorConsts.size() >= START_MODULE_COUNT ){
            // Example: results [OK, OK, X, OK, OK] return X. Five OKs fall through to success.
            for (final ErrorConst errorConst : errorConsts) {
                if( errorConst != ErrorConst.RET_USDK_OK ){

                    uSDKLogger.e("start usdk fail error : " + errorConst.toString());
                    ret = uSDKErrorConst.getErrorConst(errorConst);
                    // The state is set back to STATE_UNSTART, and the multicast lock and notifier
                    // added above are released in onStartFailed.
                    onStartFailed(ret);
                    return ret.toError();
                }
            }
            uSDKLogger.d("start usdk success");
            ret = uSDKErrorConst.RET_USDK_OK;
            // onStarted runs before the smart listener is registered, so the state is already
            // STARTED when the listener is added.
            onStarted();
            if (VersionInfo.getInstance().isSafeType()){
                uSDKDeviceManager.getSingleInstance().registerSmartListener();
            }
        } else{
            uSDKLogger.e("start usdk fail error ,errorConsts.size() =  " + errorConsts.size());
            ret = uSDKErrorConst.ERR_USDK_TIMEOUT;
            onStartFailed(ret);
        }
        return ret.toError();
    }

    public boolean isStarted() {
        return uSDKState.STATE_STARTED == getSDKState();
    }

    @Deprecated
    public void startSDK(IuSDKCallback callback) {
        // Same as the two-argument form with SDK_FEATURE_SAFE_DNS.
        startSDK(SDK_FEATURE_SAFE_DNS, callback);
    }

    @Deprecated
    public void startSDK(int features, final IuSDKCallback callback) {
        // Adapts the callback style: each uSDKError code is mapped to ErrorConst by id, then to
        // uSDKErrorConst. A null callback is skipped.
        ICallback<Void> startCallback = new ICallback<Void>() {
            @Override
            public void onSuccess(Void voidObj) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.RET_USDK_OK);
                }
            }

            @Override
            public void onFailure(uSDKError uerror) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(uerror.getCode())));
                }
            }
        };
        // Area 0 is IDC_AREA_CHINA, so applyFeatures accepts any mask passed to this deprecated
        // path.
        uSDKStartOptions options = (new uSDKStartOptions.Builder())
                .setArea(0)
                .setFeatures(features)
                .build();
        startSDK(options, startCallback);
    }

    @ApiAnnotation
    public void startSDK(uSDKStartOptions options, final ICallback<Void> callback) {
        // Each rejection below calls the callback on the caller's thread, and no background task
        // is started.
        if (options == null) {
            uSDKLogger.e("startSDK with null uSDKStartOptions");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (!ServiceConfig.getInstance().setArea(options.getArea())) {
            uSDKLogger.e("startSDK with illegal area");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // Must come after setArea, because applyFeatures reads the area stored there. A feature
        // rejection leaves that new area stored.
        if (!applyFeatures(options.getFeatures())) {
            uSDKLogger.e("feature not support");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_FEATURE_NOT_SUPPORT.toError());
            return;
        }

        // A null or empty option keeps the value read from the manifest in init.
        if (!TextUtils.isEmpty(options.getAppID())) {
            ServiceConfig.getInstance().setAppId(options.getAppID());
        }

        if (!TextUtils.isEmpty(options.getAppKey())) {
            ServiceConfig.getInstance().setAppKey(options.getAppKey());
        }

        uSDKLogger.d("startSDK with options :" + options);

        // tryStartSDK runs in doInBackground. onPostExecute reports success with a null payload,
        // or passes the uSDKError through unchanged.
        AsyncExecutor<Void, Void, uSDKError> startSDKTask = new AsyncExecutor<Void, Void, uSDKError>() {
            @Override
            protected uSDKError doInBackground(Void... params) {
                return tryStartSDK();
            }

            @Override
            protected void onPostExecute(uSDKError ret) {
                if (ret.matches(ErrorConst.RET_USDK_OK)) {
                    CallbackUtils.successCallback(callback, null);
                } else {
                    CallbackUtils.failureCallback(callback, ret);
                }
            }
        };
        startSDKTask.execute();
    }

    private void onStarted() {
        // The state is set first, so onStateChanged registers the system listener and
        // SearchService before the DNS trace is queued.
        setState(uSDKState.STATE_STARTED);
        uSDKLogger.d(String.format("uSDK start ok, version is %s, Release date is %s ClientId is %s", getuSDKVersion(),
                ApiManager.getInstance().getReleaseDate(), ServiceConfig.getInstance().getClientId()));
        TaskExecutor.getInstance().execute(DnsTracer.getInstance()::traceDns);
    }

    private void onStartFailed(uSDKErrorConst result) {
        // Shuts down the whole notifier hub, not only the dispatcher added in tryStartSDK.
        NotifierHub.getInstance().shutdown();
        NetworkUtils.releaseMulticastLock();
        setState(uSDKState.STATE_UNSTART);
        uSDKLogger.d("uSDK start failed, result is " + result);
    }

    private synchronized uSDKErrorConst tryStopSDK() {
        uSDKLogger.d("stop sdk now!");

        // A not-started SDK counts as already stopped: OK is returned and no module is touched.
        if (!isStarted()) {
            uSDKLogger.e("sdk is not start so stopSDK OK!!");
            return uSDKErrorConst.RET_USDK_OK;
        }
        //注销监听器
        NotifierHub.getInstance().shutdown();
        NetworkUtils.releaseMulticastLock();

        final List<ErrorConst> errorConsts = new CopyOnWriteArrayList<>();
        // Latch of 5 with success judged at 4. The module stop callback may fire both as a config
        // listener and as a device info callback, so the reports can reach five.
        final CountDownLatch signalLatch = new CountDownLatch(5);

        // Records OK whatever result it receives, so only the three ICallback reports can make the
        // stop fail.
        ErrorCallback moduleStopCallback = result -> {
            errorConsts.add( ErrorConst.RET_USDK_OK);
            signalLatch.countDown();
        };

        // Reports for the Wi-Fi stop, the BLE stop and the cloud disconnect, the last wrapped in
        // DelegatingCallback.
        ICallback<Void> callback = new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                errorConsts.add(ErrorConst.RET_USDK_OK);
                signalLatch.countDown();
            }

            @Override
            public void onFailure(uSDKError error) {
                errorConsts.add(ErrorConst.getErrorConstById(error.getCode()));
                signalLatch.countDown();
            }
        };

        SearchManager.getInstance().stopWifiSearch(callback);
        SearchManager.getInstance().stopBleSearch(callback);
        // A null callback, so the search controller's stop adds no report.
        SearchController.getInstance().stop(null);
        uSDKDeviceManager.getSingleInstance().disconnectToCloud(new DelegatingCallback<>(callback));

        ConfigManager.getInstance().stopSoftApService(moduleStopCallback);
        ConfigManager.getInstance().stopWifiConfig();
        ConfigManager.getInstance().stopNoPasswordConfig(moduleStopCallback);

        try {
            boolean reach = signalLatch.await( 7, TimeUnit.SECONDS);
            uSDKLogger.d("stopSDK await count reached zero ? %s", reach);
        } catch (InterruptedException e) {
            uSDKLogger.e("signalLatch get excp %s ", e);
            Thread.currentThread().interrupt();
        }

        // Runs after the wait whatever the outcome, including a timeout or an interrupt.
        uSDKDeviceManager.getSingleInstance().releaseDeviceManager();

        // On failure or timeout, STATE_UNSTART is still set, since the notifiers and lock are
        // already torn down.
        if(errorConsts.size() >= 4 ){
            // Example: four OK reports within seven seconds give OK even if the fifth never
            // arrives. Three reports give ERR_USDK_TIMEOUT.
            for (final ErrorConst errorConst : errorConsts) {
                if( errorConst != ErrorConst.RET_USDK_OK ){

                    setState(uSDKState.STATE_UNSTART);
                    return uSDKErrorConst.getErrorConst(errorConst);
                }
            }
            setState(uSDKState.STATE_UNSTART);
            return uSDKErrorConst.RET_USDK_OK;
        } else {
            setState(uSDKState.STATE_UNSTART);
            return uSDKErrorConst.ERR_USDK_TIMEOUT;
        }
    }

    /**
     * Runs tryStopSDK off the caller's thread; with a null callback the result is only logged.
     */
    public void stopSDK(final IuSDKCallback callback) {
        AsyncExecutor<Void, Void, uSDKErrorConst> task = new AsyncExecutor<Void, Void, uSDKErrorConst>() {
            @Override
            protected uSDKErrorConst doInBackground(Void... params) {
                return tryStopSDK();
            }

            @Override
            protected void onPostExecute(uSDKErrorConst result) {
                if (callback != null) {
                    callback.onCallback(result);
                } else {
                    uSDKLogger.i("stopSDK callback is null");
                }
            }
        };
        task.execute();
    }

    /**
     * Every state change passes through here, so listener registration always follows the stored
     * state.
     */
    protected void setState(uSDKState state){
        uSDKLogger.d("setState to :" + state.name());
        this.state.set(state);
        onStateChanged(state);
    }

    private void onStateChanged(uSDKState state) {
        if (state == uSDKState.STATE_STARTED) {
            registerSystemListener();
            SearchService.getInstance().register();
        } else if (state == uSDKState.STATE_UNSTART) {
            unRegisterSystemListener();
            SearchService.getInstance().unregister();
        }
    }

    public uSDKState getSDKState(){
        return state.get();
    }

    /**
     * 初始化日志输出级别
     */
    public void initLog(uSDKLogLevelConst level, boolean isWriteToFile, IuSDKCallback callback) {
        if (level == null) {
            uSDKLogger.e("InitLog error,level can not be null!");
            CallbackUtils.notifyCallback(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }

        if (!isStarted()) {
            uSDKLogger.e("InitLog error, sdk not started!");
            CallbackUtils.notifyCallback(callback, uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }

        uSDKLogger.d("InitLog to %s", level);

        uSDKLogger.setLogLevel(level.getLevelId());
        SDKBaseService.getInstance().setLogLevel(level.getLevelId(), result -> notifyInitLogResult(callback, result));
    }

    private static void notifyInitLogResult(IuSDKCallback callback, ErrorConst errorConst) {
        CallbackUtils.notifyCallback(callback, uSDKErrorConst.getErrorConst(errorConst));
    }

    @ApiAnnotation
    public void setClientId(String clientId) {
        ServiceConfig.getInstance().setAppClientId(clientId);
    }

    @Deprecated
    public String getClientId(Context context) {
        return getClientId();
    }

    public String getClientId() {
        return ServiceConfig.getInstance().getAppClientId();
    }

    public void setManagerListener(IuSDKManagerListener theListener) {
        uSDKLogger.d("setManagerListener <%s>", theListener);
        this.managerListener = theListener;
    }

    public IuSDKManagerListener getManagerListener() {
        return this.managerListener;
    }

    @Deprecated
    public uSDKErrorConst setProfileServiceUrl(String profileUrl) {
        return uSDKErrorConst.getErrorConst(ServiceConfig.getInstance().setProfileUrl(profileUrl));
    }

    //*************************** Features API *******************************


    @Deprecated
    public void enableFeatures(int features) {
        uSDKLogger.w("call Deprecated fun<enableFeatures>，please use the \"startSDK(uSDKStartOptions options, ICallback<Void> callback)\" ");
    }

    /**
     * Examples: China with SAFE_DNS enables HttpDns and all tracers. Europe with SDK_FEATURE_NONE
     * stores NONE and disables everything. Europe with SAFE_DNS returns false and changes nothing.
     * In China the tracers are on whatever bits are set.
     */
    private boolean applyFeatures(int features) {
        uSDKLogger.i("features set to " + features);
        boolean isOverseas = ServiceConfig.getInstance().getArea() != IDC_AREA_CHINA;

        if (isOverseas) {
            if (features != SDK_FEATURE_NONE) {
                uSDKLogger.w("not support any features out of china");
                return false;
            }

            this.features = SDK_FEATURE_NONE;
        } else {
            this.features = features;
        }

        //安全DNS
        HttpDnsManager.getInstance().setEnabled(isOverseas ? false : ((this.features & uSDKFeature.SAFE_DNS.mask) != 0));
        //连接追踪
        TraceManager.getInstance().setEnabled(!isOverseas);
        //节点追踪
        TraceManager.getInstance().setNodeEnabled(!isOverseas);
        //DNS追踪
        DnsTracer.getInstance().setEnabled(!isOverseas);
        //网络情况探测
        NetworkTracer.getInstance().setEnabled(!isOverseas);

        return true;
    }

    public int getFeatures() {
        return features;
    }
}
