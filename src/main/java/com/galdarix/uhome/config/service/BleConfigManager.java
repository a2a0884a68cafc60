/*
 * Drives Bluetooth network configuration for callers with a single shared set of session state.
 * startBleConfig or startSimpleParamConfig builds a request, and sendConfigRequest hands it to
 * RequestSubmitter with BleConfigSender as the native sender. While the request is outstanding,
 * BleConfigDispatcher notifications reach onStateChanged, which forwards changed states to the
 * stored progress callback and records the latest error. When the final response arrives, its
 * errNo is mapped to an ErrorConst, falling back to the recorded error. notifyResult then clears
 * the stored callback and delivers success or failure on a TaskExecutor thread.
 */
package com.galdarix.uhome.config.service;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.ble.hal.scan.BleScanner;
import com.galdarix.uhome.config.notify.BleConfigDispatcher;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.BleCfgSetSimpleParamReq;
import com.galdarix.uhome.config.json.req.BleConfigReq;
import com.galdarix.uhome.config.json.resp.BleConfigResp;
import com.galdarix.uhome.config.model.BleCfgSimpleParam;
import com.galdarix.uhome.search.notifier.SearchManager;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ProgressCallback;
import com.galdarix.uhome.usdk.base.api.TrueResponseCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.messaging.RequestSubmitter;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtil;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 蓝牙配网管理类
 */
public class BleConfigManager {

    /**
     * State codes reported through the dispatcher. Only STATE_TIMEOUT is tested here; every state
     * is passed unchanged to onProgress.
     */
    public static final int STATE_STARTED = 1;
    public static final int STATE_CONNECTING = 2;
    /**
     * 配网超时
     */
    public static final int STATE_TIMEOUT = 3;
    public static final int STATE_SUCCESS = 4;
    public static final int STATE_FAILED = 5;

    /**
     * Native errNo values that mapErrorCode translates. Any other non-zero errNo falls back to the
     * error recorded from state notifications.
     */
    private static final int ERR_BLE_CONFIG_932 = -932;
    private static final int ERR_BLE_CONFIG_933 = -933;
    private static final int ERR_BLE_CONFIG_934 = -934;
    /**
     * 具体错误码在error字段中
     */
    private static final int ERR_BLE_CONFIG_935 = -935;
    private static final int ERR_BLE_CONFIG_937 = -937;
    private static final int ERR_BLE_CONFIG_940 = -940;

    private BleConfigSender sender;

    /**
     * Last state seen. It is reset to 0 for each request, so the first non-zero state reported is
     * always forwarded.
     */
    private AtomicInteger lastState = new AtomicInteger(0);
    /**
     * Fallback error for unmapped failures. Each request starts it at ERR_USDK_TIMEOUT, and
     * notifications overwrite it.
     */
    private AtomicInteger lastError = new AtomicInteger(0);
    /**
     * Set true by sendConfigRequest and cleared either by onTrueResp or by the compareAndSet in
     * stopIfRunning, so stopAllConfig runs at most once for each time it is set.
     */
    private AtomicBoolean configRunning = new AtomicBoolean(false);

    /**
     * Callback of the current request. notifyResult nulls it, which stops onStateChanged from
     * forwarding progress after the result.
     */
    private ProgressCallback<Integer, String> resultCallback;

    /**
     * Holder-class idiom: the JVM creates the instance lazily and thread-safely on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static BleConfigManager instance = new BleConfigManager();
    }

    public static BleConfigManager getInstance() {
        return BleConfigManager.InstanceHolder.instance;
    }

    /**
     * Runs once. It also creates the BleConfigSender singleton (which initialises native BLE
     * config), calls ConfigProtocol.registerBle and subscribes onStateChanged to the dispatcher.
     */
    private BleConfigManager() {
        sender = BleConfigSender.getInstance();
        ConfigProtocol.registerBle();
        BleConfigDispatcher.getInstance().addNotifier(this::onStateChanged);
    }

    private void onStateChanged(int sn, int state, int errno) {
        // Repeated identical states are collapsed: three STATE_CONNECTING notifications in a row
        // produce a single onProgress(2).
        if (lastState.get() != state && resultCallback != null) {
            resultCallback.onProgress(state);
        }
        // Timeout forces the bind-timeout error. Otherwise any notification with a non-zero state
        // or errno replaces lastError, even with errno 0. For example, (state 2, errno 0) sets
        // lastError to 0, which resolveErrorConst later turns back into ERR_USDK_TIMEOUT.
        if (state == STATE_TIMEOUT) {
            lastError.set(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.getErrorId());
        } else if (state != 0 || errno != 0) {
            lastError.set(errno);
        }
        lastState.set(state);
    }

    /**
     * 简单配网
     *
     * @param simpleParam 配网需要的相关信息.
     * @param timeout     超时时间.
     * @param srNode      追踪号.
     * @param callback    配网结果回调.
     */
    public void startSimpleParamConfig(BleCfgSimpleParam simpleParam, int timeout,
                                       TraceNode srNode, ProgressCallback<Integer, String> callback) {
        // A null param fails at once without touching session state. srNode must be non-null
        // because its trace id is read unguarded.
        if (simpleParam == null) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        BleCfgSetSimpleParamReq request = new BleCfgSetSimpleParamReq();
        // BleConfigSender.send recognises this request class and routes it to
        // startBleSimpleConfig.
        request.setNativeSender(sender);

        request.setModule("ble");

        request.setTraceId(srNode.getTraceId());

        request.setBleDevId(simpleParam.getBleDevId());
        request.setDevId(simpleParam.getDevId());
        // The same timeout goes to the native call through the request and to RequestSubmitter as
        // its own wait.
        request.setTimeout(timeout);

        // devId from the param is what notifyResult uses for the follow-up device search.
        sendConfigRequest(request, simpleParam.getDevId(), timeout, callback);
    }

    /**
     * 蓝牙配网
     *
     * @param bleDevId 蓝牙设备ID
     * @param devId    设备ID
     * @param ssid     路由器ID
     * @param bssid    路由器MAC
     * @param password 路由器密码
     * @param token    用户token
     * @param srNode   追踪号.
     * @param callback 配网结果回调.
     */
    public void startBleConfig(String bleDevId, String devId, String ssid, String bssid, String password,
                               String token, int timeout, TraceNode srNode, ProgressCallback<Integer, String> callback) {
        BleConfigReq request = new BleConfigReq();
        // Any exception while filling the request, such as one from a null srNode, fails with
        // invalid-param. A null devId is passed to notifyResult, so no device search happens.
        try {
            request.setBleDevId(bleDevId);
            request.setSsid(ssid);
            request.setBssid(bssid);
            request.setPassword(password);
            request.setToken(token);
            request.setTraceId(srNode.getTraceId());
            request.setNativeSender(sender);
        } catch (Exception e) {
            notifyResult(ErrorConst.ERR_USDK_INVALID_PARAM.toError(), null, null, callback);
            return;
        }

        sendConfigRequest(request, devId, timeout, callback);
    }

    /**
     * Replaces resultCallback and resets lastState and lastError, so a call that overlaps a
     * running session takes over its progress updates.
     */
    public void sendConfigRequest(BasicReq request, String devId, int timeout,
                                  ProgressCallback<Integer, String> callback) {
        this.resultCallback = callback;
        lastState.set(0);
        // Starting from the timeout id means that, with no notifications, an unmapped failure is
        // reported as a timeout.
        lastError.set(ErrorConst.ERR_USDK_TIMEOUT.getErrorId());

        configRunning.set(true);
        // The scanner flag is cleared again only in onTrueResp.
        BleScanner.getInstance().setConfiguring(true);

        RequestSubmitter.getInstance().send(request, timeout, new TrueResponseCallback() {
            // Per-request flag set when the submitter reports ERR_USDK_TIMEOUT; mapErrorCode uses
            // it to turn -937 into a timeout.
            AtomicBoolean timedOut = new AtomicBoolean(false);

            @Override
            public void onResp(BasicResp basicResp) {
                // An interim response carrying the submitter timeout stops native config on the
                // message thread; other interim responses are ignored.
                if (basicResp.getErrNo() == ErrorConst.ERR_USDK_TIMEOUT.getErrorId()) {
                    timedOut.set(true);
                    scheduleStop();
                }
            }

            @Override
            public void onTrueResp(BasicResp response) {
                // The running flag is cleared before mapping, so a later scheduleStop finds
                // nothing to stop.
                configRunning.set(false);
                BleScanner.getInstance().setConfiguring(false);

                BleConfigResp resp = (BleConfigResp) response;

                uSDKLogger.d("CFG&BD", "BLE", "ble config .server True errNo is %d", resp.getErrNo());
                ErrorConst errorConst = resolveErrorConst(resp, timedOut.get());
                // A timeout while Bluetooth is switched off is reported as
                // ERR_USDK_BLE_IS_POWER_OFF instead.
                if (errorConst == ErrorConst.ERR_USDK_TIMEOUT && !BluetoothUtil.isBluetoothEnabled()) {
                    errorConst = ErrorConst.ERR_USDK_BLE_IS_POWER_OFF;
                }
                notifyResult(errorConst.toError(), devId, resp.getUplusId(), callback);
            }

            private ErrorConst resolveErrorConst(BleConfigResp resp, boolean timedOut) {
                ErrorConst errorConst;
                // Matching RET_USDK_OK is success. Otherwise mapped codes win, and unmapped ones
                // fall back to lastError, where 0 means timeout. For example, errNo -1 with
                // lastError still at its initial timeout id yields ERR_USDK_TIMEOUT.
                if (ErrorConst.RET_USDK_OK.getErrorId() == resp.getErrNo()) {
                    errorConst = ErrorConst.RET_USDK_OK;
                } else {
                    errorConst = mapErrorCode(resp, timedOut);
                    if (errorConst == ErrorConst.RET_USDK_OK) {
                        int errNo = lastError.get();
                        if (errNo == 0) {
                            errorConst = ErrorConst.ERR_USDK_TIMEOUT;
                        } else {
                            errorConst = ErrorConst.getErrorConstById(errNo);
                        }
                    }
                }
                return errorConst;
            }

            private ErrorConst mapErrorCode(BleConfigResp resp, boolean timedOut) {
                ErrorConst errorConst;
                // -932, -933, -934 and -940 map by their own id; -935 defers to the response's
                // error field; -937 becomes a timeout only if the submitter reported a timeout
                // first.
                switch (resp.getErrNo()) {
                    case ERR_BLE_CONFIG_932:
                    case ERR_BLE_CONFIG_933:
                    case ERR_BLE_CONFIG_934:
                    case ERR_BLE_CONFIG_940:
                        errorConst = ErrorConst.getErrorConstById(resp.getErrNo());
                        break;
                    case ERR_BLE_CONFIG_935:
                        errorConst = ErrorConst.getErrorConstById(resp.getError());
                        break;
                    case ERR_BLE_CONFIG_937:
                        errorConst = timedOut ? ErrorConst.ERR_USDK_TIMEOUT :
                                ErrorConst.getErrorConstById(resp.getErrNo());
                        break;
                    default:
                        // Here RET_USDK_OK is a marker for an unmapped code, not success;
                        // resolveErrorConst replaces it.
                        errorConst = ErrorConst.RET_USDK_OK;
                        break;
                }
                return errorConst;
            }
        });
    }

    private void notifyResult(uSDKError error, String deviceId, String uplusId,
                              ProgressCallback<Integer, String> callback) {
        // 置空,通知完成
        resultCallback = null;

        // A null callback is only logged here. The search and dispatch still run, and
        // dispatchResult drops the result.
        if (callback == null) {
            uSDKLogger.w("CFG&BD", "BLE", "startBind callback is null,"
                    + "so give up callback -result:" + error);
        }

        // An empty or null id skips the search. Otherwise postConfigDeviceDelete runs on success
        // and failure alike.
        if (!TextUtils.isEmpty(deviceId)) {
            searchDevice(deviceId);
        }

        //回调线程切换
        TaskExecutor.getInstance().execute(() -> dispatchResult(callback, error, uplusId));
    }

    /**
     * Runs on a TaskExecutor thread. On success it passes uplusId, which may be null, to
     * onSuccess; otherwise it passes the error to onFailure.
     */
    private static void dispatchResult(ProgressCallback callback, uSDKError error, String uplusId) {
        if (callback == null) {
            uSDKLogger.w("CFG&BD", "BLE", "startBind callback is null,"
                    + "so give up callback -result:" + error);
            return;
        }
        if (error.sameAs(ErrorConst.RET_USDK_OK)) {
            callback.onSuccess(uplusId);
        } else {
            callback.onFailure(error);
        }
    }

    /**
     * Public so that interim-timeout handling can use it. The stop runs later on the
     * MessageCommunication handler thread, not on the caller's thread.
     */
    public void scheduleStop() {
        // 在消息线程上停止配网
        MessageCommunication.getInstance().getHandler().post(this::stopIfRunning);
    }

    private void stopIfRunning() {
        // compareAndSet lets only one caller stop, and never after onTrueResp has already cleared
        // the flag.
        if (configRunning.compareAndSet(true, false)) {
            sender.stopAllConfig();
        }
    }

    private void searchDevice(String deviceId) {
        SearchManager.getInstance().postConfigDeviceDelete(deviceId, 7);
    }
}
