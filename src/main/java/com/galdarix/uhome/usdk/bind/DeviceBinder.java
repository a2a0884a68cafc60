/*
 * Binds and unbinds a household device to the signed-in user through the cloud, and reports each
 * outcome to an ICallback or IuSDKResultCallback. Key-based binding fetches a bind key from the
 * device and then posts bind requests over HTTPS, retrying until success, a non-retryable code,
 * cancellation or the deadline. Retries stop early when a cloud push notification for the device
 * arrives. The gateway path instead asks the CloudClient to bind, through a RetryTask bounded by a
 * timeout. Push notifications and the request loops share two synchronized lists of device ids,
 * which record bind and unbind messages that have been seen.
 */
package com.galdarix.uhome.usdk.bind;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.control.cloud.api.CloudClient;
import com.galdarix.uhome.control.cloud.notify.CloudNotifierAdapter;
import com.galdarix.uhome.control.cloud.notify.CloudNotifyDispatcher;
import com.galdarix.uhome.trace.api.BindTraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.utils.RetryTask;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Used as a lazily created singleton. Its message-id lists and cancel flags are shared by every
 * bind and unbind call, across threads.
 */
public class DeviceBinder {

    /**
     * 绑定设备
     */
    public static final String BIND_DEVICE_PATH     = "/uds/v1/protected/bindDevice";

    /**
     * 解绑设备
     */
    public static final String UNBIND_DEVICE_PATH   = "/uds/v1/protected/{deviceId}/unbindDevice";

    /**
     * 请求绑定的超时时间，15秒
     */
    public static final int    BIND_TIMEOUT_SECONDS = 15;

    /**
     * Interval handed to RetryTask in the gateway path, and the longest pause between HTTP
     * attempts in retryBindDevice.
     */
    private static final long RETRY_INTERVAL_MS     = 1000;

    /**
     * Upper bound, in seconds, on the timeout passed to each CloudClient.bindDevice attempt,
     * whatever time remains overall.
     */
    private static final int  MAX_RETRY_SECONDS     = 5;

    /**
     * Keyed by device id. This class only reads these flags, in isBindCancelled; the map itself is
     * handed out through getCancelFlags.
     */
    private Map<String, AtomicBoolean> cancelFlags = new ConcurrentHashMap<>();

    /**
     * Device ids for which a bind or device-added push has arrived. retryBindDevice removes an id
     * and treats its presence as a successful bind.
     */
    private List<String> bindMessageIds = Collections.synchronizedList(new LinkedList<String>());

    /**
     * Device ids for which an unbind or device-deleted push has arrived. unbindDevice uses an id
     * here to turn a failed HTTP response into success.
     */
    private List<String> unbindMessageIds = Collections.synchronizedList(new LinkedList<String>());

    /**
     * 构造方法是私有化的
     */
    private DeviceBinder() {
        // Runs once, when the holder class builds the single instance, so only one notifier is
        // ever registered by this class.
        registerCloudListeners();
    }

    /**
     * 获取单例对象
     */
    public static DeviceBinder getInstance() {
        // The JVM initialises InstanceHolder on first access, so the instance is created lazily
        // and exactly once, without explicit locking.
        return InstanceHolder.INSTANCE;
    }

    public void bindDevice(
            final uSDKDevice device,
            final long timeout,
            TraceNode relatedNode,
            ICallback<uSDKDevice> callback) {

        // Delegates to the gateway retry path with the device's own id and uplus id.
        bindDeviceWithRetry(device.getDeviceId(), device.getUplusId(), timeout, relatedNode, callback);

    }

    /**
     * 绑定设备
     * @param devId 设备Id
     */
    public void bindDeviceWithRetry(final String devId,
                                    final String uplusId,
                                    final long timeout,
                                    TraceNode relatedNode,
                                    ICallback<uSDKDevice> callback) {
        // Without a cloud client the caller must connect first, so the callback fails at once and
        // no trace node is started.
        final CloudClient cloudClient = uSDKDeviceManager.getSingleInstance().getCloudClient();
        if (cloudClient == null) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return;
        }

        // A negative budget fails immediately with a timeout error. Zero is passed on to
        // RetryTask.
        if(timeout < 0){
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_TIMEOUT.toError());
            return;
        }

        // The MQTT bind request node is started once for the whole retry sequence, and its result
        // is reported in onFinished.
        final TraceNode csNode = startTrace(devId, uplusId, relatedNode);

        // RetryTask is constructed with the overall timeout and RETRY_INTERVAL_MS. It calls
        // doRetry with the remaining milliseconds, each doRetry ends by calling onResult, and
        // onFinished receives the final CommonResult.
        RetryTask<uSDKDevice> retryTask = new RetryTask<uSDKDevice>(timeout, RETRY_INTERVAL_MS) {

            @Override
            public void doRetry(long remainTime) {
                uSDKLogger.d("bindDeviceGw retry bind once remain %d millisecond", remainTime);

                // If the cloud link is not connected, no request is sent and this attempt reports
                // a bind-timeout error.
                if (uSDKDeviceManager.getSingleInstance().getCloudConnectionState()
                        != uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED) {
                    onResult(new CommonResult<uSDKDevice>(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError()));
                    return;
                }

                // The per-attempt timeout is the remaining whole seconds, capped at
                // MAX_RETRY_SECONDS. For example, 12000 ms left gives 12, capped to 5, and 3500 ms
                // left gives 3. Note that relatedNode supplies only the trace id here, while
                // csNode is used for the result trace.
                cloudClient.bindDevice(devId, uplusId, (int) (remainTime / 1000) > MAX_RETRY_SECONDS ? MAX_RETRY_SECONDS : (int) (remainTime / 1000),
                        relatedNode.getTraceId(), new ICallback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                // A successful cloud bind carries no device, so only the OK code
                                // is set. The device object is created later in onFinished.
                                CommonResult<uSDKDevice> result = new CommonResult<>();
                                result.setRet(ErrorConst.RET_USDK_OK.toError());
                                onResult(result);
                            }

                            @Override
                            public void onFailure(uSDKError error) {
                                CommonResult<uSDKDevice> result = new CommonResult<>();
                                result.setRet(error);
                                onResult(result);
                            }
                        });
            }


            // The trace result is written first, with whatever code the task ended with. Then an
            // OK result registers the device as remote under devId and uplusId and hands it back,
            // and any other result passes its error through unchanged.
            @Override
            public void onFinished(CommonResult<uSDKDevice> result) {
                // 获取绑定结果
                reportTraceResult(result.getRet().getCode(), devId, csNode);

                if(result.getRet().sameAs(ErrorConst.RET_USDK_OK)){
                    uSDKDevice device = uSDKDeviceManager.getSingleInstance()
                            .addDeviceById(devId, uplusId, uSDKDeviceNetTypeConst.NET_REMOTE);
                    CallbackUtils.successCallback(callback, device);
                }
                else {
                    CallbackUtils.failureCallback(callback, result.getRet());
                }
            }

        };

        retryTask.start();
    }

    /**
     * 通过key绑定设备
     * @param deadline 截止时间，时间戳(毫秒数)
     */
    public void bindDeviceWithKey(final uSDKDevice device, final long deadline, TraceNode relatedNode, ICallback<uSDKDevice> callback) {
        // Only a null device is checked here. The remaining time before the deadline becomes the
        // timeout, in seconds, for fetching the bind key.
        if(device == null){
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // deadline is an absolute timestamp in milliseconds. The cast applies to the difference
        // before dividing, so 9000 ms left gives 9 seconds.
        getDeviceBindInfo(device, ServiceConfig.getInstance().getToken(), (int)(deadline - System.currentTimeMillis())/1000, relatedNode, new ICallback<String>() {
            // The key returned by the device becomes the body data of the HTTP bind. The name
            // passed on is an empty string, and buildBindBody keeps it because it replaces only a
            // null name.
            @Override
            public void onSuccess(String key) {
                bindDeviceByKey(device.getDeviceId(), device.getUplusId(), "", key, deadline, relatedNode, callback);
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                // A failure to obtain the key ends the bind, and the HTTP request is never
                // attempted.
                CallbackUtils.failureCallback(callback, uSDKError);
            }
        });
    }

    /**
     * 重试绑定设备
     * @param device_id 设备Id
     * @param device_name 设备名称
     * @param device_key 设备Key
     */
    public void bindDeviceByKey(final String device_id, final String uplusId, final String device_name, final String device_key,
                                final long deadline, final TraceNode relatedNode, final ICallback<uSDKDevice> callback) {

        // The work runs in the background because retryBindDevice waits for each HTTP attempt and
        // sleeps between attempts until the deadline.
        new AsyncExecutor<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Both ids are required. The uplus id is not sent to the cloud, but it is needed
                // to register the device once the bind succeeds.
                if (TextUtils.isEmpty(device_id) || TextUtils.isEmpty(uplusId)) {
                    notifyError(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
                    return null;
                }
                uSDKError error = retryBindDevice(device_id, device_name, device_key, deadline, relatedNode);
                // On success the device is added as remote with uplusId as its uplus id.
                if (error.matches(ErrorConst.RET_USDK_OK.toError())){
                    uSDKDevice device = uSDKDeviceManager.getSingleInstance()
                            .addDeviceById(device_id, uplusId, uSDKDeviceNetTypeConst.NET_REMOTE);
                    notifySuccess(callback, device);
                }
                else {
                    notifyError(callback, error);
                }
                return null;
            }
        }.execute();
    }


    /**
     * 重试绑定设备
     * @param device_id 设备Id
     * @param device_name 设备名称
     * @param device_key 设备key
     * @param deadline 截止时间，时间戳(毫秒数)
     */
    public uSDKError retryBindDevice(final String device_id,
                                     final String device_name,
                                     final String device_key,
                                     final long deadline,
                                     TraceNode relatedNode) {
        // Loops until the absolute deadline, in milliseconds since the epoch. Each pass first
        // checks for a bind push, then sends one HTTP bind. It stops on success, on a return code
        // that shouldRetryBind rejects, or on cancellation.
        uSDKError result;

        // Ids are compared in upper case, so "ab12" is looked up as "AB12". A null or empty id
        // becomes "".
        String deviceId = TextUtils.isEmpty(device_id) ? "" : device_id.toUpperCase();

        //手动数据清空
        bindMessageIds.remove(deviceId);
        long remainTime = 0;
        // Seed value. It becomes a bind-timeout error only if the deadline has already passed
        // before any attempt has replaced it.
        result = ErrorConst.ERR_USDK_TIMEOUT.toError();

        while (true) {

            remainTime = deadline - System.currentTimeMillis();
            // When time runs out after at least one attempt, the last attempt's error is returned
            // instead of a generic timeout.
            if(remainTime < 0){
                if(result.sameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
                    result = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();
                }
                uSDKLogger.d("retryBindDevice timeout");
                break;
            }

            // A bind or device-added push counts as success even if no HTTP attempt has succeeded.
            // The id is removed here so it is consumed only once.
            if (bindMessageIds.remove(deviceId)) {
                uSDKLogger.d("CFG&BD", "BD2CLD", "bindDevice receive bind msg");
                result = ErrorConst.RET_USDK_OK.toError();
                uSDKLogger.d("retryBindDevice received onBind message");
                return result;
            }

            // Each attempt gets a new HTTP-start node chained to the previous one. relatedNode is
            // reassigned, so the next attempt chains from this node.
            relatedNode = BindTraceFactory.getInstance().buildHttpBindStart(deviceId, "https://"+ServiceConfig.getInstance().getUwsHost()+BIND_DEVICE_PATH, relatedNode);

            result = bindDeviceOnce(deviceId,
                    device_name,
                    device_key,
                    deadline,
                    relatedNode.getTraceId(),
                    relatedNode.getSpanId());

            // Records this attempt's result code on its node, whatever that code is.
            BindTraceFactory.getInstance().buildHttpBindFailure(result.getCode(), deviceId, "https://"+ServiceConfig.getInstance().getUwsHost()+BIND_DEVICE_PATH, relatedNode);

            uSDKLogger.d("retryBindDevice ... remainTime %d result %s", remainTime, result.toString());

            if (result.matches(uSDKErrorConst.RET_USDK_OK.toError())) {
                uSDKLogger.d("retryBindDevice return 0");
                break;
            }

            // The return code checked here is the server retCode copied into the error by
            // requestBindDevice.
            if (!shouldRetryBind(result.getRetCode())) {
                uSDKLogger.d("retryBindDevice no need try again");
                break;
            }
            // Cancellation is checked only after a retryable failure, so an attempt already in
            // flight still completes first.
            if (isBindCancelled(deviceId)) {
                result = ErrorConst.ERR_USDK_BIND_DEVICE_IS_CANCELED.toError();
                uSDKLogger.d("retryBindDevice be canceled");
                break;
            }

            // remainTime was measured before the attempt, so the pause is min(that value, 1000
            // ms). For example, 400 gives a 400 ms pause and 5000 gives 1000 ms.
            if (remainTime > 0) {
                SystemClock.sleep((remainTime < RETRY_INTERVAL_MS) ? remainTime : RETRY_INTERVAL_MS);
            }
        }

        return result;
    }

    /**
     * Turns the asynchronous HTTP bind into a single uSDKError for the retry loop. The callback
     * below stores its outcome in the actuator, and BIND_DEVICE_TIMEOUT is handed to the actuator
     * as the fallback value.
     */
    private uSDKError bindDeviceOnce(final String deviceId, final String deviceName, final String deviceKey, final long endTime, final String uTraceId, final String uSpanId) {
        final LinearActuator<uSDKError> linearActuator = new LinearActuator<>();

        long remainTime = endTime - System.currentTimeMillis();

        uSDKLogger.d("bindDevice remainTime<%d>",remainTime);

        // Returns before creating any request once the deadline has passed.
        if(remainTime <=0){
            return ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();
        }

        ICallback<String> onBindCallback = new ICallback<String>() {
            @Override
            public void onSuccess(String s) {
                linearActuator.setResult(ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                uSDKLogger.d("CFG&BD", "BD2CLD", "bindDevice onBindCallback error  = %s",uSDKError);
                linearActuator.setResult(uSDKError);
            }
        };


        // The request is wrapped as a Runnable so that the actuator starts it itself.
        Runnable sendBindRequest = () -> sendBindWithToken(deviceId, deviceName, deviceKey , uTraceId, uSpanId,
                onBindCallback);

        uSDKError result = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();

        //如果小于请求绑定的最大时间直接使用总的时间，否则加个缓冲值，目的是让请求绑定先超时，下发mqtt 的bind 消息的机率大大降低，又不是绝对的阻止。
        long timeout = remainTime < BIND_TIMEOUT_SECONDS*1000  ? remainTime  : BIND_TIMEOUT_SECONDS*1000 + 200;
        // With 8000 ms left the wait is 8000 ms. With 20000 ms left it is 15000 + 200 = 15200 ms.
        uSDKError error = linearActuator.execute(sendBindRequest, result, timeout);

        return error;
    }

    private void sendBindWithToken(final String deviceId,
                                   final String deviceName,
                                   final String deviceKey,
                                   final String traceId,
                                   final String spanId,
                                   final ICallback<String> callback) {

        // Always uses the token currently held in ServiceConfig, read at the moment the request is
        // sent.
        requestBindDevice(deviceId, deviceName, deviceKey, ServiceConfig.getInstance().getToken(), traceId, spanId, callback);
    }

    /**
     * 请求绑定设备，调用绑定设备的接口
     * @param devId 设备Id
     * @param deviceName 设备名称
     * @param deviceKey 设备Key
     * @param uToken 用户Token
     * @param traceId 中间件traceId
     * @param spanId 中间件spanId
     * @param callback 绑定结果
     */
    public void requestBindDevice(final String devId,
                                  final String deviceName,
                                  final String deviceKey,
                                  final String uToken,
                                  final String traceId,
                                  final String spanId,
                                  final ICallback<String> callback) {

        // An empty id or key fails through the callback, and no HTTP call is made.
        if(TextUtils.isEmpty(devId) || TextUtils.isEmpty(deviceKey)){
            notifyError(callback,ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        String url = "https://" + ServiceConfig.getInstance().getUwsHost() + BIND_DEVICE_PATH;

        CustomReqInfo info = new CustomReqInfo();
        info.setUrl(url);
        info.setToken(ServiceConfig.getInstance().getToken());
        info.setBody(buildBindBody(devId, deviceName, deviceKey));
        info.setRequestType(HttpRequestType.POST);
        info.setHttps(true);
        info.setTimeout(BIND_TIMEOUT_SECONDS);
        info.setToken(uToken);

        // Trace headers are added only when both the trace id and the span id are non-empty.
        if(!TextUtils.isEmpty(traceId) && !TextUtils.isEmpty(spanId)) {
            Map<String, String> headers = new HashMap<>(2);
            headers.put("uTraceId", traceId);
            headers.put("uSpanId", spanId);
            info.setHeaders(headers);
        }

        // uAccount sends the request. Both failure branches map to ERR_USDK_CLOUD_COMMON_ERROR and
        // copy the server's retCode and retInfo into it, which is what shouldRetryBind inspects.
        uAccount.getSingleInstance().sendCustomRequest(ServiceConfig.getInstance().getContext(), info, new IAccountListener<String>() {
            @Override
            public void onResponseSuccess(String data) {
                uSDKLogger.d("CFG&BD", "BD2CLD", "binddevice sucess");

                // The response body string is passed to the callback as it is. bindDeviceOnce
                // ignores its content.
                notifySuccess(callback, data);
            }

            @Override
            public void onResponseFailed(RespCommonModel model) {
                uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                error.setRetCode(model.getRetCode());
                error.setRetInfo(model.getRetInfo());
                notifyError(callback, error);

                uSDKLogger.d("CFG&BD", "BD2CLD", "binddevice  onResponseFailed<%s>", model.toString());

            }

            @Override
            public void onHttpError(RespCommonModel respCommonModel) {
                uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                error.setRetCode(respCommonModel.getRetCode());
                error.setRetInfo(respCommonModel.getRetInfo());
                notifyError(callback, error);
                uSDKLogger.d("CFG&BD", "BD2CLD", "binddevice onHttpError <%s>", respCommonModel.toString());

            }
        });
    }

    /**
     * 解除绑定设备
     * @param devId 设备Id
     * @param timeout 超时时间
     * @param token 用户Token
     * @param iuSDKCallback 解绑结果
     */
    public void unbindDevice(final String devId,
                             final int timeout,
                             final String token,
                             final IuSDKResultCallback<String> iuSDKCallback) {

        // Even an invalid id is reported through TaskExecutor, so the callback is never invoked on
        // the caller's stack.
        if(TextUtils.isEmpty(devId)){
            TaskExecutor.getInstance().execute(() -> {
                if (iuSDKCallback != null) {
                    iuSDKCallback.onFail(uSDKErrorConst.ERR_USDK_INVALID_PARAM);
                    uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice device is empty <%s>", devId);
                }
            });
            return;
        }

        // The placeholder is replaced with the raw id. For example, "ABC" gives
        // "/uds/v1/protected/ABC/unbindDevice". Unlike the bind path, the id is not upper-cased.
        String url = "https://" + ServiceConfig.getInstance().getUwsHost() + UNBIND_DEVICE_PATH.replace("{deviceId}", devId);

        CustomReqInfo info = new CustomReqInfo();
        info.setUrl(url);
        info.setToken(ServiceConfig.getInstance().getToken());
        info.setHttps(true);
        info.setRequestType(HttpRequestType.POST);
        info.setBody(newEmptyBody());
        info.setTimeout(timeout);
        info.setToken(token);

        // Clears any earlier unbind message, so only a push that arrives after this point can turn
        // a failed response into success.
        unbindMessageIds.remove(devId);

        uAccount.getSingleInstance().sendCustomRequest(ServiceConfig.getInstance().getContext(), info, new IAccountListener<String>() {
            @Override
            public void onResponseSuccess(String responseRet) {
                TaskExecutor.getInstance().execute(() -> {
                    if (iuSDKCallback != null) {
                        iuSDKCallback.onSuccess(responseRet);
                        uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice onResponseSuccess :");
                    }
                });
            }

            @Override
            public void onResponseFailed(RespCommonModel respCommonModel) {
                TaskExecutor.getInstance().execute(() -> {
                    if (iuSDKCallback != null) {
                        // A matching unbind or device-deleted push means the device is unbound
                        // anyway, so the caller gets success with a fixed message.
                        if (unbindMessageIds.remove(devId)) {
                            iuSDKCallback.onSuccess("get unBind msg");
                            uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice onResponseFailed, but get unBind msg,so ret ok!");
                        } else {
                            // Unlike the bind path, the fixed common error is passed on without
                            // the server's retCode.
                            iuSDKCallback.onFail(uSDKErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
                            uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice onResponseFailed : <%s>", respCommonModel.toString());
                        }
                    }
                });
            }

            @Override
            public void onHttpError(RespCommonModel respCommonModel) {
                TaskExecutor.getInstance().execute(() -> {
                    if (iuSDKCallback != null) {
                        if (unbindMessageIds.remove(devId)) {
                            iuSDKCallback.onSuccess("get unBind msg");
                            uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice onHttpError, but get unBind msg,so ret ok!");
                        } else {
                            iuSDKCallback.onFail(uSDKErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
                            uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice onHttpError : <%s>", respCommonModel.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Matches retCode, ignoring case, against a fixed list of eight codes. A null retCode never
     * matches, so it ends the retry loop.
     */
    private boolean shouldRetryBind(String retCode) {

        String[] arrayCode = "A00001|A00002|A00003|A00004|A00005|-10003|G20908|G20910".split("\\|");
        boolean isRetry = false;
        for (String code : arrayCode) {
            if (code.equalsIgnoreCase(retCode)) {
                isRetry = true;
                break;
            }
        }
        return isRetry;
    }

    private void registerCloudListeners() {

        // Both bind and device-added pushes mark a device as bound, and both unbind and
        // device-deleted pushes mark it as unbound. The contains check keeps each id in a list at
        // most once, so one remove clears it.
        CloudNotifyDispatcher.getInstance().addNotifier(new CloudNotifierAdapter() {
            @Override
            public void onDeviceBind(String token, String devId, String typeId) {
                if(!bindMessageIds.contains(devId)){
                    bindMessageIds.add(devId);
                }
            }

            @Override
            public void onDeviceUnbind(String token, String devId) {
                if(!unbindMessageIds.contains(devId)){
                    unbindMessageIds.add(devId);
                }
            }

            @Override
            public void onDeviceAdded(final String deviceId, int onLine, String uplusId) {
                if(!bindMessageIds.contains(deviceId)){
                    bindMessageIds.add(deviceId);
                }
            }

            @Override
            public void onDeviceDeleted(String devId, int onLine, int status) {
                if(!unbindMessageIds.contains(devId)){
                    unbindMessageIds.add(devId);
                }
            }
        });
    }

    /**
     * Builds the POST body with fields deviceId, name and data. A null name falls back to the
     * device id, and the key is sent as data.
     */
    private Map<String, Object> buildBindBody(final String devId, final String deviceName, final String deviceKey) {

        Map<String, Object> body = new HashMap<>();

        body.put("deviceId", devId);

        String name  = deviceName == null ? "" + devId : deviceName;

        body.put("name", name);

        body.put("data", deviceKey);

        return body;
    }

    /**
     * A new empty map, used as the body of the unbind POST.
     */
    private Map<String, Object> newEmptyBody() {
        Map<String, Object> body = new HashMap<>();
        return body;
    }

    public Map<String, AtomicBoolean> getCancelFlags() {
        return cancelFlags;
    }

    /**
     * An id with no entry, or with a false flag, is not cancelled. retryBindDevice passes the
     * upper-cased id.
     */
    public boolean isBindCancelled(String deviceId) {
        AtomicBoolean cancelFlag = cancelFlags.get(deviceId);
        return cancelFlag != null && cancelFlag.get();
    }

    /**
     * A missing callback is only logged, so a result is never delivered to null.
     */
    protected void notifyError(ICallback callback, uSDKError error) {
        if(callback == null){
            uSDKLogger.i(String.format("bindDevice error = %s ,but callback is null", error) );
        }
        else {
            CallbackUtils.failureCallback(callback, error);
        }
    }

    protected <T> void notifySuccess(ICallback<T> callback, T data) {
        if(callback == null){
            uSDKLogger.i( String.format("bindDevice success = %s ,but callback is null", data));
        }
        else {
            CallbackUtils.successCallback(callback, data);
        }
    }

    /**
     * 单例实例对象的持有者
     */
    private static class InstanceHolder {
        public static final DeviceBinder INSTANCE = new DeviceBinder();
    }

    /**
     * Records a trace request node, fetches the bind key from the device in the background with
     * the given token and timeout in seconds, then records the response trace before calling back.
     */
    public void getDeviceBindInfo(final uSDKDevice device,
                                  final String token,
                                  final int timeout,
                                  TraceNode csNode,
                                  final ICallback<String> callback) {


        final TraceNode srNode = BindTraceFactory.getInstance().buildDeviceBindInfoRequest(device.getDeviceId(),
                device.getSecurityVersion(), token, timeout, csNode);

        AsyncExecutor<Void, Void, CommonResult<String> > task
                = new AsyncExecutor<Void, Void, CommonResult<String> >() {
            @Override
            protected CommonResult<String> doInBackground(Void... params) {
                return device.retryGetDeviceBindInfo(token, timeout, srNode);
            }

            @Override
            protected void onPostExecute(CommonResult<String> data) {
                // The response trace is written even when there is no callback to notify.
                BindTraceFactory.getInstance().buildDeviceBindInfoResponse(data.getRet().getCode(),
                        device.getDeviceId(), device.getSecurityVersion(), data.getData(), srNode);
                if(callback != null) {
                    uSDKError error = data.getRet();
                    if(error.sameAs(ErrorConst.RET_USDK_OK)) {
                        CallbackUtils.successCallback(callback, data.getData());
                    }
                    else {
                        notifyError(callback, error);
                    }
                }
                else {
                    uSDKLogger.w("getDeviceBindInfoWithToken is null,so give up this callback.");
                }
            }
        };

        task.execute();
    }

    /**
     * Opens the MQTT bind trace for the gateway path, chained to the caller's node. Its result is
     * closed by reportTraceResult.
     */
    private TraceNode startTrace(String devId, String uplusId, TraceNode relatedNode) {
        TraceNode csNode = BindTraceFactory.getInstance().buildMqttBindRequest(devId, uplusId, relatedNode);
        return csNode;
    }

    private void reportTraceResult(int resultCode, String devId, TraceNode csNode) {
        BindTraceFactory.getInstance().buildMqttBindResult(resultCode, devId, csNode);
    }
}
