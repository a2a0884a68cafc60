/*
 * Runs SoftAP Wi-Fi configuration of a device and, when binding is on, the first-device bind that
 * follows. doBind creates a BackConfigActuator, which carries the overall timeout, the error
 * reported on timeout and the final result, then runs startConfig on a background thread.
 * startConfig asks the device for its config info with retries and checks the uplus id filter.
 * sendSoftApConfig then sends Wi-Fi and gateway settings with retries and finds the device, either
 * remotely after it binds itself or by local search followed by DeviceBinder. configInfo,
 * configTraceNode and callbackActuator are fields written by earlier steps and read by later ones,
 * so the steps must run in this order.
 */
package com.galdarix.uhome.usdk.bind;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.config.model.ConfigManager;
import com.galdarix.uhome.config.model.DeviceConfigInfo;
import com.galdarix.uhome.trace.api.BindTraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.OperationResult;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.support.BackConfigActuator;
import com.galdarix.uhome.usdk.support.NewDeviceFinder;
import com.galdarix.uhome.usdk.timeout.Timeout;

import java.util.List;

/**
 * 类 SoftApBind 用于处理SoftAP配置和首设绑定.
 */
public class SoftApBind extends BindTask {

    /**
     * Value of DeviceConfigInfo.getMode() that makes startConfig pick device self-binding, where
     * the token is sent and the device binds on its own.
     */
    private final static int DEVICE_BIND_TYPE = 2;
    /**
     * Filled by startConfig from the device's reply; sendSoftApConfig writes the AP and gateway
     * settings into this same object before sending it, so it must be set before legacyBind or
     * legacyBindWithProgress run.
     */
    private DeviceConfigInfo configInfo;
    /**
     * The bind info passed to the constructor, kept with its SoftAP type for its extra getters.
     */
    private SoftApBindInfo softApBindInfo;
    /**
     * 当前配置步骤的跟踪节点.
     */
    private TraceNode configTraceNode;
    /**
     * Actuator of the current run, created in createCallbackActuator; the retry loops check its
     * timeout, the later steps read its remaining time, and its callback delivers the one final
     * result to the caller.
     */
    private BackConfigActuator callbackActuator;
    /**
     * When false the task only configures Wi-Fi: no token is needed, the timeout limit is lower,
     * no progress is posted, the hotspot is detected by SSID prefix instead of BSSID, and the
     * found device is returned without DeviceBinder.
     */
    private boolean needBind;

    /**
     * 构造 SoftApBind 对象.
     *
     * @param bindInfo 首设绑定信息.
     */
    public SoftApBind(SoftApBindInfo bindInfo) {
        super(bindInfo);
        softApBindInfo = bindInfo;
        // Binding is the default; validate and every later step read this flag, so setNeedBind has
        // to be called before them.
        needBind = true;
    }

    private boolean isConfigInProgress() {
        // A run counts as in progress while the actuator still holds a callback; before the first
        // doBind the field is null and this returns false.
        return null != callbackActuator && callbackActuator.hasCallback();
    }

    /**
     * 判断当前连接的Wi-Fi是否为设备热点.
     *
     * @return 是设备热点返回true, 否则返回false
     */
    private boolean isConnectedToIotDevice() {
        boolean ret = false;
        // Without binding there is no iotDevBssid to compare, so any SSID starting with "U-"
        // counts as a device hotspot; the quoted form is also accepted because an SSID may be
        // returned wrapped in double quotes.
        if (!needBind) {
            String currentSSID = NetworkUtils.getWifiSsid(ServiceConfig.getInstance().getContext());
            uSDKLogger.d("CFG&BD", "BD-INF", "currentSSID<%s>, iotDevSsid<%s>", currentSSID, softApBindInfo.getSsid());
            if (null != currentSSID && (currentSSID.startsWith("U-") || currentSSID.startsWith("\"U-"))) {
                ret = true;
            }
        } else {
            // With binding the current BSSID must equal iotDevBssid exactly, with a case-sensitive
            // equals; a null BSSID, for example when not on Wi-Fi, gives false.
            String currentBSSID = NetworkUtils.getBssid(ServiceConfig.getInstance().getContext());
            uSDKLogger.d("CFG&BD", "BD-INF", "currentBSSID<%s>, iotDevBssid<%s>", currentBSSID, softApBindInfo.getIotDevBssid());
            if (null != currentBSSID) {
                ret = currentBSSID.equals(softApBindInfo.getIotDevBssid());
            }
        }
        return ret;
    }

    /**
     * 设置是否需要绑定.
     * @param isNeedBind 是否绑定(true为需要绑定（默认值）)
     */
    public void setNeedBind(boolean isNeedBind) {
        this.needBind = isNeedBind;
    }

    @Override
    public uSDKError validate() {
        // Starts as OK; each failing check below overwrites it, so only the last failing kind of
        // error is returned.
        uSDKError error = ErrorConst.RET_USDK_OK.toError();
        // The token is checked first and only when binding, so a missing token is reported even
        // when the bind info is null.
        if (needBind && TextUtils.isEmpty(ServiceConfig.getInstance().getToken())) {
            uSDKLogger.e("CFG&BD", "BD-INF", "token is null");
            error = ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        } else if (softApBindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter uSDKSoftApConfigInfo is null");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setDescription("bindInfo=null");
        } else {
            String password = softApBindInfo.getPassword();
            // An empty password is accepted; otherwise its length must be 8 to 64 inclusive, so 7
            // fails, 8 and 64 pass, and 65 fails.
            if (!TextUtils.isEmpty(password) && (password.length() > 64 || password.length() < 8)) {
                uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password length : " + password.length());
                error = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
                error.setDescription("password=" + password);
            } else {
                // Unlike the checks above, the checks from here on do not stop at the first
                // failure: each failure appends ",name=value" so the description lists every bad
                // field.
                StringBuilder invalidParamReasonSb = new StringBuilder();
                if (softApBindInfo.getMainGatewayPort() < 0) {
                    uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter port : " + softApBindInfo.getMainGatewayPort());
                    error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                    invalidParamReasonSb.append(",").append("port=").append(softApBindInfo.getMainGatewayPort());
                }
                String ssid = softApBindInfo.getSsid();
                if (TextUtils.isEmpty(ssid) || ssid.length() > 32) {
                    uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
                    error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                    invalidParamReasonSb.append(",").append("ssid=").append(ssid);
                }

                // Timeout range is 30 to 120 for config only and 30 to 180 with binding, in
                // getTimeout's unit; a timeout of 150 passes only when needBind is true.
                int maxTimeout = 120;
                if (needBind) {
                    maxTimeout = 180;
                }

                if (softApBindInfo.getTimeout() < 30 || softApBindInfo.getTimeout() > maxTimeout) {
                    uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + softApBindInfo.getTimeout());
                    error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                    invalidParamReasonSb.append(",").append("timeout=").append(softApBindInfo.getTimeout());
                }

                String bssid = softApBindInfo.getBssid();
                // An empty bssid is allowed; a set one must be exactly 12 characters long.
                if (!TextUtils.isEmpty(bssid) && bssid.length() != 12) {
                    error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                    invalidParamReasonSb.append(", bssid=").append(bssid);
                }

                if (needBind) {
                    String iotDevBssid = softApBindInfo.getIotDevBssid();
                    // iotDevBssid is required only when binding, because isConnectedToIotDevice
                    // compares against it only in that mode.
                    if (TextUtils.isEmpty(iotDevBssid) || iotDevBssid.length() != 12) {
                        error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                        invalidParamReasonSb.append(", iotDevBssid=").append(iotDevBssid);
                    }
                }

                // replaceFirst drops the leading comma: with ssid null and timeout 200 the builder
                // holds ",ssid=null, timeout=200" and the description becomes "ssid=null,
                // timeout=200". The base class checks run only when every local check passed.
                if (error.sameAs(ErrorConst.ERR_USDK_INVALID_PARAM)) {
                    error.setDescription(invalidParamReasonSb.toString().replaceFirst(",", ""));
                } else {
                    error = super.validate();
                }
            }
        }
        return error;
    }

    /**
     * Refuses a second run while one is in progress; otherwise replaces the field, so later steps
     * in this task read the new actuator.
     */
    private OperationResult<BackConfigActuator> createCallbackActuator(final IBindCallback<uSDKDevice> callback) {
        OperationResult<BackConfigActuator> actuator = new OperationResult<>();
        if (isConfigInProgress()) {
            actuator.setError(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError());
        } else {
            // The actuator's callback maps its final device and error to the caller through
            // notifyResult, using the ssid, timeout and background-timer setting from the bind
            // info.
            callbackActuator = new BackConfigActuator((device, error) -> notifyResult(callback, device, error),
                                                                                  softApBindInfo.getSsid(),
                                                                                  softApBindInfo.getTimeout(),
                                                                                  softApBindInfo.isTimerValidInBackground());
            actuator.setResult(callbackActuator);
            actuator.setError(ErrorConst.RET_USDK_OK.toError());
        }
        return actuator;
    }

    private static void notifyResult(IBindCallback callback, uSDKDevice device, uSDKError softApResult) {
        // Success is decided by comparing codes with RET_USDK_OK's id; any other code, timeout
        // included, goes to onFailure with the error unchanged.
        if (uSDKErrorConst.RET_USDK_OK.getErrorId() == softApResult.getCode()) {
            callback.onSuccess(device);
        } else {
            callback.onFailure(softApResult);
        }
    }

    /**
     * 向设备获取配置信息，校验后发送配置并绑定，结果回调到Wi-Fi绑定层.
     *
     * @param resultCallback 回调接口.
     * @param callback Wi-Fi绑定层回调接口.
     */
    private void startConfig(BackConfigActuator resultCallback, IBindCallback<uSDKDevice> callback) {
        if (needBind) {
            // Progress is posted only in bind mode, here and in the later steps.
            postProgress(callback, BindProgress.CONNECT_DEVICE);
        }

        // Until config info arrives, an overall timeout reports a missing config-info ack;
        // retryGetConfigInfo replaces this with each failed attempt's error.
        resultCallback.setTimeoutError(uSDKErrorConst.ERR_USDK_TIMEOUT_WITHOUT_GETCONFIGINFO_ACK.toError());
        // Later trace nodes for config info and SoftAP sending are built from this one.
        configTraceNode = BindTraceFactory.getInstance().buildConfigInfoStart(getTraceNode());
        CommonResult<DeviceConfigInfo> ackResult = retryGetConfigInfo(resultCallback);
        if (!ackResult.getRet().sameAs(ErrorConst.RET_USDK_OK)) { // 请求配置信息失败直接返回错误
            // The failure goes through the actuator's callback; the trace uses getDevId() before
            // setDeviceIds has run in this method.
            resultCallback.onFailure(ackResult.getRet());
            BindTraceFactory.getInstance()
                            .buildConfigInfoResult(ackResult.getRet().getCode(),
                                                                             getDevId(),
                                                                             null,
                                                                             null,
                                                                             configTraceNode);
            return;
        }

        // Mode is traced only when binding, and the "scm" extra from the reply is traced as an
        // Integer.
        configInfo = ackResult.getData();
        BindTraceFactory.getInstance()
                        .buildConfigInfoResult(0,
                                                                     configInfo.getDevId(),
                                                                     needBind ? String.valueOf(configInfo.getMode()) : null,
                                                                     (Integer) ackResult.getExtra("scm"),
                                                                     configTraceNode);
        // The uplus id filter applies only when the list is non-empty; a mismatch fails through
        // the actuator without a trace entry and nothing is sent.
        if (!CollectionUtil.isNullOrEmpty(softApBindInfo.getUplusIds())
            && !matchUplusId(softApBindInfo.getUplusIds(), configInfo.getUplusId())) {
            resultCallback.onFailure(uSDKErrorConst.ERR_USDK_DEVICE_UPLUSID_NOT_MATCH.toError());
            return;
        }

        // Device ids have to be set before sending, because sendSoftApConfig and the tracing read
        // them through getDevId().
        setDeviceIds(configInfo.getDevId(), configInfo.getUplusId());

        // Adapter given to the bind step: success and failure are routed into the actuator so the
        // final result passes through its callback, while progress and network-switch notices go
        // straight to the caller.
        IBindCallback<uSDKDevice> actuatorCallback = new IBindCallback() {

            @Override
            public void onSuccess(Object result) {
                deliverDevice((uSDKDevice) result);
            }

            @Override
            public void switchNetworkNotify() {
                callback.switchNetworkNotify();
            }

            @Override
            public void notifyProgress(BindProgress progress, String deviceId, String uplusId) {
                callback.notifyProgress(progress, deviceId, uplusId);
            }

            public void deliverDevice(final uSDKDevice device) {
                resultCallback.onDeviceFound(device);
            }

            @Override
            public void onFailure(uSDKError error) {
                resultCallback.onFailure(error);
            }
        };

        // With binding and mode 2, the actuator is told first that the device binds itself and the
        // token-carrying path runs; any other mode, or no binding, sends the config and then
        // searches locally.
        if (needBind) {
            if (configInfo.getMode() == DEVICE_BIND_TYPE) { // 设备自绑定模式
                resultCallback.setDeviceBindSelf(true); // 通知callback由设备自行绑定
                legacyBind(actuatorCallback);
            } else {
                legacyBindWithProgress(actuatorCallback);
            }
        } else {
            legacyBindWithProgress(actuatorCallback);
        }
    }

    @Override
    public void doBind(final IBindCallback<uSDKDevice> callback) {
        // An overlapping run is rejected with the in-progress error before any background work
        // starts.
        OperationResult<BackConfigActuator> result = createCallbackActuator(callback);
        if (!result.getError().sameAs(ErrorConst.RET_USDK_OK)) {
            notifyError(callback, result.getError());
            return;
        }

        final BackConfigActuator callbackActuator = result.getResult();
        // startConfig sleeps and waits synchronously on device replies, so it runs on a background
        // thread instead of the caller's.
        new AsyncExecutor<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                startConfig(callbackActuator, callback);
                return null;
            }
        }.execute();
    }

    /**
     * 如若已经设置，则要求必须匹配，否则返回false.
     *
     * @param upIDList uplusID列表
     * @param uplusID 当前的uplusID
     * @return 未设置列表或匹配时返回true
     */
    private boolean matchUplusId(List<String> upIDList, String uplusID) {
        // A null or empty list matches anything; otherwise any non-null entry equal ignoring case
        // matches, so ["ABC"] matches "abc", and a null uplusID matches nothing because
        // equalsIgnoreCase(null) is false.
        boolean ret = true;
        if (!CollectionUtil.isNullOrEmpty(upIDList)) {
            ret = false;
            for (String cs : upIDList) {
                if (cs != null && cs.equalsIgnoreCase(uplusID)) {
                    ret = true;
                    break;
                }
            }
        } else {
            uSDKLogger.d("CFG&BD", "SFAP", "uplusID not set to config");
        }
        return ret;
    }

    private CommonResult<Integer> configDeviceWithRetry(final DeviceConfigInfo configInfo,
                                                        final boolean isSecurity,
                                                        BackConfigActuator callbackActuator) {
        CommonResult<Integer> result = new CommonResult<>();
        ErrorConst error;
        // Each pass makes one send attempt; the loop ends on success, on the overall timeout, or
        // once the phone has left the device hotspot.
        while (true) {
            // The overall timeout is checked before each attempt, ending the loop with
            // ERR_USDK_TIMEOUT.
            if (callbackActuator.isTimedOut()) {
                error = ErrorConst.ERR_USDK_TIMEOUT;
                break;
            }
            // A new LinearActuator per attempt; configDevice completes it from the ConfigManager
            // callback, and ERR_USDK_TIMEOUT is passed as the fallback result for the 15-second
            // wait.
            final LinearActuator<ErrorConst> config = new LinearActuator<>();
            error = config
                    .execute(() -> configDevice(configInfo, isSecurity, result, config),
                       ErrorConst.ERR_USDK_TIMEOUT,
                       15 * 1000L);

            uSDKLogger.d("CFG&BD", "SFAP", "sync configDeviceBySoftAp result= %s", error);
            if (error == ErrorConst.RET_USDK_OK) {
                break;
            }

            // Keeps the latest failure as the timeout error, so an overall timeout reports why the
            // last attempt failed.
            callbackActuator.setTimeoutError(error.toError());

            try {
                // One-second pause between attempts; on interrupt the flag is restored and the
                // loop goes on.
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                uSDKLogger.d("CFG&BD", "SFAP", "retrySoftApConfig sleep Interrupted");
                Thread.currentThread().interrupt();
            }

            // Still on the device hotspot: try again. Otherwise the attempt's error decides the
            // result below and the loop ends.
            if (isConnectedToIotDevice()) {
                continue;
            }

            if (error.getErrorId() == -954) { // 已离开设备热点且错误码为-954时视为发送成功
                // Marking the ack as received lets the later steps continue as if the device had
                // acknowledged the config.
                callbackActuator.markAckReceived(); // 直接设置ack接收状态
                error = ErrorConst.RET_USDK_OK;
            } else {
                error = ErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT;
            }
            break;
        }

        // On success the data already holds the scm value set by configDevice's callback.
        result.setRet(error.toError());
        return result;
    }

    private void configDevice(final DeviceConfigInfo configInfo,
                              final boolean isSecurity,
                              final CommonResult<Integer> result,
                              final LinearActuator linearActuator) {
        ConfigManager.getInstance().startSoftApConfig(configInfo, isSecurity, false, configTraceNode, new ICallback() {
            @Override
            public void onSuccess(Object obj) {
                // The Integer from onSuccess is stored as scm in the shared result before the
                // actuator completes, so configDeviceWithRetry can read it after execute returns.
                onConfigResult((Integer) obj);
            }

            public void onConfigResult(Integer scm) {
                result.setData(scm);
                linearActuator.complete(ErrorConst.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                // The failure code is mapped back to an ErrorConst by id, since the retry loop
                // compares ErrorConst values.
                linearActuator.complete(ErrorConst.getErrorConstById(error.getCode()));
            }
        });
    }

    private CommonResult<DeviceConfigInfo> retryGetConfigInfo(BackConfigActuator backConfigActuator) {
        CommonResult<DeviceConfigInfo> temp = new CommonResult<>();
        // Preset to timeout so that an actuator already timed out before the first request makes
        // this return a timeout error.
        temp.setRet(ErrorConst.ERR_USDK_TIMEOUT.toError());
        while (true) {
            if (backConfigActuator.isTimedOut()) {
                break;
            }

            // Each request waits up to 5 seconds for the device's reply.
            temp = requestConfigInfo();
            if (temp.getRet().sameAs(ErrorConst.RET_USDK_OK)) {
                break;
            }
            backConfigActuator.setTimeoutError(temp.getRet()); // 设置超时错误

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                uSDKLogger.d("CFG&BD", "SFAP", "retryGetConfigInfo sleep Interrupted");
                Thread.currentThread().interrupt();
            }

            // Leaving the device hotspot ends the retries with ERR_USDK_CURRENT_SSID_IS_NOT_IOT,
            // with no exception for any error code as the send loop has.
            if (!isConnectedToIotDevice()) {
                temp.setRet(ErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT.toError());
                break;
            }
        }

        if (temp.getRet().sameAs(ErrorConst.RET_USDK_OK)) {
            // A reply that came only after the overall time ran out is still turned into a
            // timeout.
            if (backConfigActuator.isTimedOut()) {
                temp.setRet(ErrorConst.ERR_USDK_TIMEOUT.toError());
            }
        }

        uSDKLogger.d("CFG&BD", "BD-INF", "retry get config info end result=" + temp.getRet());
        return temp;
    }

    private CommonResult<DeviceConfigInfo> requestConfigInfo() {
        // temp starts as a timeout error and is the fallback result; a failure callback writes its
        // error into temp and completes with it.
        final LinearActuator<CommonResult<DeviceConfigInfo>> getConfigInfoCommand = new LinearActuator<>();
        final CommonResult<DeviceConfigInfo> temp = new CommonResult<>();
        temp.setRet(ErrorConst.ERR_USDK_TIMEOUT.toError());
        return getConfigInfoCommand
                .execute(() -> fetchConfigInfo(getConfigInfoCommand, temp), temp, 5 * 1000L);
    }

    private void fetchConfigInfo(final LinearActuator<CommonResult<DeviceConfigInfo>> getConfigInfoCommand,
                                 final CommonResult<DeviceConfigInfo> temp) {
        ConfigManager.getInstance().queryDeviceConfigInfo(false,
                                                          configTraceNode,
                                                          new ICallback() {

                                                              @Override
                                                              public void onSuccess(Object obj) {
                                                                  // A success carries a full CommonResult from
                                                                  // ConfigManager, which is passed on as the request's
                                                                  // result.
                                                                  onInfoResult((CommonResult<DeviceConfigInfo>) obj);
                                                              }

                                                              public void onInfoResult(
                                                                      CommonResult<DeviceConfigInfo> result) {
                                                                  getConfigInfoCommand.complete(result);
                                                              }

                                                              @Override
                                                              public void onFailure(uSDKError error) {
                                                                  temp.setRet(error);
                                                                  getConfigInfoCommand.complete(temp);
                                                              }
                                                          });
    }

    /**
     * 发送带token的配置信息，由设备自行完成绑定.
     *
     * @param callback 绑定回调
     */
    @Override
    protected void legacyBind(IBindCallback<uSDKDevice> callback) {
        // true selects the device self-bind path: the token is added, security is forced on and
        // the device is then found remotely.
        sendSoftApConfig(true, callback);
    }

    /**
     * 发送配置信息后在本地搜索设备.
     *
     * @param callback 绑定回调
     */
    @Override
    protected void legacyBindWithProgress(IBindCallback<uSDKDevice> callback) {
        // false keeps the bind info's security setting and sends no token; the device is then
        // searched for locally.
        sendSoftApConfig(false, callback);
    }

    private void sendSoftApConfig(final boolean isDeviceBind, final IBindCallback<uSDKDevice> callback) {
        // Copies the AP credentials and gateway settings into the configInfo read by startConfig,
        // so this needs startConfig to have set configInfo.
        configInfo.setApSsid(softApBindInfo.getSsid());
        configInfo.setApBssid(softApBindInfo.getBssid());
        configInfo.setApPassword(softApBindInfo.getPassword());
        configInfo.setMainGatewayDomain(softApBindInfo.getMainGatewayDomain());
        configInfo.setMainGatewayPort(softApBindInfo.getMainGatewayPort());
        configInfo.setCountry(softApBindInfo.getCountry());

        callbackActuator.setDeviceId(getDevId());
        // From here an overall timeout reports a missing SoftAP-config ack, until the send loop
        // sets a more specific error.
        callbackActuator.setTimeoutError(uSDKErrorConst.ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK.toError());
        boolean isDoSecurity = softApBindInfo.isSecurity();
        // Only the self-bind path includes the token, and it forces security on whatever the bind
        // info asks.
        if (isDeviceBind) { // 填充config对象
            configInfo.setToken(ServiceConfig.getInstance().getToken());
            isDoSecurity = true;
        }

        if (needBind) {
            postProgress(callback, BindProgress.SEND_CONFIG_INFO);
        }
        configTraceNode = BindTraceFactory.getInstance().buildSoftApStart(getDevId(), isDoSecurity, configTraceNode);
        // Blocks until the config is sent, the device hotspot is left, or the actuator times out.
        CommonResult<Integer> tempResult = configDeviceWithRetry(configInfo, isDoSecurity, callbackActuator);
        if (tempResult.getErrorConst() != ErrorConst.RET_USDK_OK) {
            BindTraceFactory.getInstance()
                            .buildSoftApResult(tempResult.getRet().getCode(),
                                                                         getDevId(),
                                                                         null,
                                                                         configTraceNode);
            // Failure reaches the caller's callback, which on the adapter path feeds the actuator.
            CallbackUtils.failureCallback(callback, tempResult.getRet());
            return;
        }
        BindTraceFactory.getInstance()
                        .buildSoftApResult(0, getDevId(), tempResult.getData(), configTraceNode);

        // Marks the config as sent before the phone leaves the device hotspot.
        callbackActuator.markConfigSent();
        // 发送成功后，断开设备热点的wifi
        if (isConnectedToIotDevice()) {
            uSDKLogger.d("send soft ap config info success, so disconnect with iot ssid");

            WifiManager wifiManager = (WifiManager) ServiceConfig.getInstance()
                                                                 .getContext()
                                                                 .getApplicationContext()
                                                                 .getSystemService(Context.WIFI_SERVICE);
            if (null != wifiManager) {
                wifiManager.disconnect();
                wifiManager.reconnect();
            }
        }

        // Only the local-search path asks the caller to switch networks, posted through
        // TaskExecutor.
        if (!isDeviceBind) {
            TaskExecutor.getInstance().post(() -> callback.switchNetworkNotify());
        }

        // Hands the actuator's overall timeout state to the local search as a Timeout.
        Timeout timeout = this::isTimeout;

        if (isDeviceBind) {
            postProgress(callback, BindProgress.BIND_DEVICE);
            // Remote search for the self-binding device is limited to the actuator's remaining
            // time.
            NewDeviceFinder.getInstance()
                           .findDeviceRemote(getDevId(),
                                                         callbackActuator.getRemainingTime(),
                                                         true,
                                                         new ICallback() {

                                                             @Override
                                                             public void onSuccess(Object obj) {
                                                                 onBindDevice((uSDKDevice) obj);
                                                             }

                                                             public void onBindDevice(uSDKDevice device) {
                                                                 callback.onSuccess(device);
                                                             }

                                                             @Override
                                                             public void onFailure(uSDKError error) {
                                                                 callback.onFailure(error);
                                                             }
                                                         });
        } else {
            NewDeviceFinder.getInstance()
                           .findDeviceLocalEase(getDevId(),
                                                            timeout,
                                                            new ICallback() {

                                                                @Override
                                                                public void onSuccess(Object obj) {
                                                                    onSearchedDevice((uSDKDevice) obj);
                                                                }

                                                                public void onSearchedDevice(final uSDKDevice device) {
                                                                    // Config-only runs return the found device directly;
                                                                    // bind runs post progress and bind it through
                                                                    // notifyDeviceResult.
                                                                    if (!needBind) {
                                                                        CallbackUtils.successCallback(callback, device);
                                                                    } else {
                                                                        postProgress(callback, BindProgress.BIND_DEVICE);
                                                                        notifyDeviceResult(device, callback);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(uSDKError errorConst) {
                                                                    callback.onFailure(errorConst);
                                                                }
                                                            });
        }
    }

    private boolean isTimeout() {
        // True once the actuator's overall time is used up; read by the local search through the
        // Timeout above.
        return callbackActuator.isTimedOut();
    }

    @Override
    protected void notifyDeviceResult(uSDKDevice device, ICallback<uSDKDevice> callback) {
        // Binding gets only the actuator's remaining time, so search and bind share the one
        // overall budget.
        DeviceBinder
                .getInstance()
                .bindDevice(device,
                                        callbackActuator.getRemainingTime(),
                                        configTraceNode,
                                        new ICallback() {

                                            @Override
                                            public void onSuccess(Object obj) {
                                                onDeviceReady((uSDKDevice) obj);
                                            }

                                            public void onDeviceReady(uSDKDevice dev) {
                                                CallbackUtils.successCallback(callback, dev);
                                            }

                                            @Override
                                            public void onFailure(uSDKError error) {
                                                CallbackUtils.failureCallback(callback, error);
                                            }
                                        });
    }

    @Override
    protected void endTrace(int errCode) {
        // Stays -1 when the device manager has no device with this id.
        int securedVersion = -1;
        uSDKDevice sdkDevice = uSDKDeviceManager.getSingleInstance().getDevice(getDevId());
        if (null != sdkDevice) {
            securedVersion = sdkDevice.getSecurityVersion();
        }
        BindTraceFactory.getInstance()
                        .buildSoftapBindResponse(errCode,
                                                                       getDevId(),
                                                                       securedVersion,
                                                                       getTraceNode());
    }

    @Override
    protected void startTrace() {
        TraceNode traceNode;
        // Null bind info gets a bare init node; otherwise every request parameter is recorded, and
        // setTraceNode makes this the parent of the later config nodes.
        if (softApBindInfo == null) {
            traceNode = BindTraceFactory.getInstance().buildSoftapBindInit(null);
        } else {
            traceNode = BindTraceFactory.getInstance()
                                        .buildBindBySoftapRequest(softApBindInfo.getSsid(),
                                                                                          softApBindInfo.getPassword(),
                                                                                          softApBindInfo.getBssid(),
                                                                                          softApBindInfo.isSecurity(),
                                                                                          softApBindInfo
                                                                                                  .isTimerValidInBackground(),
                                                                                          softApBindInfo.getUplusIds(),
                                                                                          softApBindInfo.getTimeout(),
                                                                                          softApBindInfo.getMainGatewayDomain(),
                                                                                          softApBindInfo.getMainGatewayPort(),
                                                                                          softApBindInfo.getCountry(),
                                                                                          softApBindInfo.getIotDevBssid(),
                                                                                          softApBindInfo.getAppCsNode());
        }
        setTraceNode(traceNode);
    }
}
