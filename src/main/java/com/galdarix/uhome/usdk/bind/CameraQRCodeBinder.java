/*
 * Binds a camera by driving a camera SDK that is reached only through reflection. validate checks
 * the bind info and starts the one timer that bounds the whole bind. doBind opens a cloud bind
 * time window and retries every 500 ms while that fails. Once the window opens, it calls the SDK's
 * bindDevice with two dynamic proxies: one delivers the QR code image or an error, the other
 * reports bind success or failure. Success ends at once if the device manager already sees the
 * device remotely; otherwise a remote search runs until the same deadline. isBinding reads the
 * timer and onBindFinished cancels it, so validate must succeed first and any event after the end
 * is ignored.
 */
package com.galdarix.uhome.usdk.bind;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.util.ScheduledTask;
import com.galdarix.library.common.util.TimeUtils;
import com.galdarix.uhome.camera.CamClassRegistry;
import com.galdarix.uhome.control.cloud.service.CloudControlService;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.support.NewDeviceFinder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

class CameraQRCodeBinder extends BindTask implements ICallback<uSDKDevice> {

    /**
     * Used by validate: the SSID must be 1 to 32 characters, and a non-empty password must be 8 to
     * 64 characters.
     */
    private static final int SSID_MAX_LENGTH = 32;
    private static final int PASSWORD_MAX_LENGTH = 64;

    /**
     * The names of the proxied SDK callback methods are matched as strings, because those
     * interfaces exist only at runtime.
     */
    private static final String SUCCESS_METHOD = "onSuccess";

    private static final String FAILURE_METHOD = "onFailure";

    private static final String CALLBACK_METHOD = "onCallback";

    /**
     * Only validate creates this, and only when every check passes; null or stopped means no bind
     * is in progress.
     */
    private ScheduledTask timer;

    /**
     * Set in startBind. It receives the QR code image, the timeout and the direct results from the
     * SDK.
     */
    private IBindCallback<uSDKDevice> bindCallback;

    /**
     * Set in doBind. It receives the result of the remote device search started in onBindSuccess.
     */
    private IBindCallback<uSDKDevice> startCallback;

    private CameraQRCodeBindInfo cameraBindInfo;

    /**
     * The entrance class from CamClassRegistry; bindByReflection calls its static getInstance and
     * then bindDevice on that instance.
     */
    private Class<?> sdkClass;

    CameraQRCodeBinder(CameraQRCodeBindInfo bindInfo) {
        super(bindInfo);
        this.cameraBindInfo = bindInfo;
        sdkClass = CamClassRegistry.getEntranceClass();
    }

    /**
     * Checks run in order and the first failure wins. A timeout of 0 or 301 is rejected and 300 is
     * accepted; the uplusID must be exactly 32 or 64 characters long.
     */
    @Override
    public uSDKError validate() {
        uSDKError error = ErrorConst.RET_USDK_OK.toError();
        //SSID非空，并且大小不超过32
        if (null == cameraBindInfo) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter uSDKSoftApConfigInfo is null");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
        } else {
            String password = cameraBindInfo.getPassword();
            // An empty password passes; a length of 7 fails and a length of 8 passes.
            if (!TextUtils.isEmpty(password) && (password.length() > PASSWORD_MAX_LENGTH || (password.length() < 8))) {
                uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password length : " + password.length());
                error = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
                error.setFailureReason("password=" + password);
            } else {
                String ssid = cameraBindInfo.getSsid();
                if (TextUtils.isEmpty(ssid) || ssid.length() > SSID_MAX_LENGTH) {
                    uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
                    error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                } else {
                    String typeId = cameraBindInfo.getUplusID();
                    if (TextUtils.isEmpty(typeId) || (typeId.length() != 32 && typeId.length() != 64)) {
                        error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                        error.setFailureReason("uplusID = " + typeId);
                    } else {
                        int timeout = cameraBindInfo.getTimeout();
                        if (timeout <= 0 || timeout > 300) {
                            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                            error.setFailureReason("timeout = " + timeout);
                        } else {
                            // The remaining delay of this timer is later given to the SDK and to
                            // the remote search, so every phase shares one deadline.
                            timer = TimeUtils.schedule(cameraBindInfo.getTimeout(), TimeUnit.SECONDS, () -> {
                                onBindTimeout();
                            });
                        }
                    }
                }
            }
        }
        return error;
    }

    /**
     * Runs on the timer. It reports the timeout to bindCallback and then ends the bind.
     */
    private void onBindTimeout() {
        uSDKLogger.d("Camera bind timeout!");
        uSDKError timeoutError = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();
        bindCallback.onFailure(timeoutError);
        onBindFinished(timeoutError.getCode());
    }

    @Override
    public void startBind(@NonNull IBindCallback<uSDKDevice> callback) {
        // Stored before the base class runs, so the QR and SDK results can reach the caller's
        // callback.
        bindCallback = callback;
        super.startBind(callback);
    }

    @Override
    protected void startTrace() {

    }

    @Override
    protected void endTrace(int retCode) {

    }

    /**
     * The SDK bind does not start here; it starts only after the time window opens, through
     * TimeWindowCallback.
     */
    @Override
    protected void doBind(IBindCallback<uSDKDevice> callback) {
        startCallback = callback;
        openUserTimeWindow(new TimeWindowCallback(this));
    }

    /**
     * Holds the binder weakly, so scheduled retries do not keep it alive. retrying changes only
     * the log text.
     */
    static class TimeWindowCallback implements ICallback<Void> {

        WeakReference<CameraQRCodeBinder> bindRef;

        boolean retrying;

        TimeWindowCallback(CameraQRCodeBinder bind) {
            this.bindRef = new WeakReference<>(bind);
        }

        @Override
        public void onSuccess(Void data) {
            if (retrying) {
                uSDKLogger.d("Camera bind retry open user time window success!");
            } else {
                uSDKLogger.d("Camera bind open user time window success!");
            }
            CameraQRCodeBinder bind = bindRef.get();
            if (null != bind) {
                bind.bindByReflection();
            }
        }

        @Override
        public void onFailure(uSDKError error) {
            if (retrying) {
                uSDKLogger.d("Camera bind retry open user time window fail = %s", error);
            } else {
                uSDKLogger.d("Camera bind open user time window fail = %s", error);
            }
            CameraQRCodeBinder bind = bindRef.get();
            // Retries continue every 500 ms while the timer runs, so they stop at the timeout.
            if (bind != null && bind.isBinding()) {
                retrying = true;
                AsyncExecutor.scheduleRunnableWithUnit(() -> resumeBind(bind), 500, TimeUnit.MILLISECONDS);
            }
        }

        private void resumeBind(CameraQRCodeBinder bind) {
            bind.openUserTimeWindow(this);
        }
    }

    /**
     * Does nothing once the timer has stopped. Any reflective failure is only logged, and the bind
     * then waits for the timeout.
     */
    private void bindByReflection() {
        if (isBinding()) {
            uSDKLogger.d("Camera bind by inner sdk start!");
            // The timer's remaining time, cast to int. With a 120 s timeout and a window that
            // opens after 2 s, about 118 is passed as the SDK's time limit.
            int remainTime = (int) timer.getDelaySeconds();
            try {
                //反射获取实例
                Method method = sdkClass.getDeclaredMethod("getInstance");
                Object sdkObj = method.invoke(null);
                //获取ihcCallback参数的class
                Class<?> hcCallbackCls = CamClassRegistry.loadClass("ihcCallback");
                //获取deviceCallback参数的class
                Class<?> deviceCallbackCls = CamClassRegistry.loadClass("deviceCallback");
                //设置bindDevice方法，回调参数使用代理
                method = sdkClass.getDeclaredMethod("bindDevice", String.class, String.class
                        , String.class, int.class, hcCallbackCls, deviceCallbackCls);

                method.invoke(sdkObj
                        , cameraBindInfo.getSsid()
                        , cameraBindInfo.getPassword()
                        , cameraBindInfo.getUplusID()
                        , remainTime
                        , createHcCallbackProxy(hcCallbackCls)
                        , createDeviceCallbackProxy(deviceCallbackCls));
            } catch (Exception e) {
                uSDKLogger.e("bindCamera excp -> %s", e);
            }
        }
    }

    /**
     * Every call on the returned ihcCallback proxy goes to handleHcCallback.
     */
    private Object createHcCallbackProxy(Class<?> hcCallbackCls) {
        return Proxy.newProxyInstance(hcCallbackCls.getClassLoader(),
                new Class[]{hcCallbackCls}, this::handleHcCallback);
    }

    /**
     * Only onCallback is acted on, using its first argument; every proxied call returns null.
     */
    private Object handleHcCallback(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        uSDKLogger.d("HCCallback proxy method = %s", methodName);
        if (CALLBACK_METHOD.equals(methodName)) {
            onQrCodeResult(args[0]);
        }
        return null;
    }

    /**
     * Every call on the returned deviceCallback proxy goes to handleDeviceCallback.
     */
    private Object createDeviceCallbackProxy(Class<?> deviceCallbackCls) {
        return Proxy.newProxyInstance(deviceCallbackCls.getClassLoader(),
                new Class[]{deviceCallbackCls}, this::handleDeviceCallback);
    }

    /**
     * onSuccess and onFailure are sent on with their first argument; other methods are only
     * logged.
     */
    private Object handleDeviceCallback(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        uSDKLogger.d("IHCBindDeviceCallback proxy method = %s", methodName);
        if (SUCCESS_METHOD.equals(methodName)) {
            onBindSuccess(args[0]);
        } else if (FAILURE_METHOD.equals(methodName)) {
            onBindFailure(args[0]);
        }
        return null;
    }

    /**
     * The result counts as a success when its error code equals the code of the SDK's static
     * errorResult.SUCCESS. Its result data is then cast to Bitmap and given to bindCallback, which
     * must be a BindCallbackAdapter. On a failure code the error is reported but the timer keeps
     * running.
     */
    public void onQrCodeResult(Object hcResult) {
        try {
            if (isBinding()) {
                uSDKLogger.d("Camera bind by inner sdk qrcode result = %s", hcResult);
                String errorCode = readErrorCode(hcResult);
                //通过errorResult类获取SUCCESS
                Class<?> errorResultCls = CamClassRegistry.loadClass("errorResult");
                Field successField = errorResultCls.getDeclaredField("SUCCESS");
                if (!successField.isAccessible()) {
                    successField.setAccessible(true);
                }
                Object successObj = successField.get(null);
                String successCode = readErrorCode(successObj);
                Method method = hcResult.getClass().getDeclaredMethod("getResultData");
                Object resultData = method.invoke(hcResult);

                // The codes are compared as strings. A null code in the result still compares
                // cleanly, but a null success code would throw, and that exception is only logged.
                if (successCode.equals(errorCode)) {
                    ((BindCallbackAdapter) bindCallback).notifyQrCodeImage((Bitmap) resultData);
                } else {
                    uSDKError error = buildError(hcResult);
                    bindCallback.onFailure(error);
                }
            } else {
                uSDKLogger.d("Camera bind by inner sdk qrcode return timeout in total time!");
            }
        } catch (Exception e) {
            uSDKLogger.e("onCallback excp -> %s", e);
        }
    }

    private void openUserTimeWindow(ICallback<Void> callback) {
        // No trace is passed; the window's outcome comes back only through callback.
        CloudControlService.getInstance().openBindTimeWindow((Trace) null, callback);
    }

    /**
     * With no callback, the error is only logged.
     */
    @Override
    protected void notifyError(ICallback<uSDKDevice> callback, uSDKError error) {
        if (callback == null) {
            uSDKLogger.i(String.format("bindDevice error = %s ,but callback is null", error));
        } else {
            callback.onFailure(error);
        }
    }

    /**
     * The device ID is read with getDeviceId. If the device manager already has that device with
     * the remote net type, the bind ends at once.
     */
    private void onBindSuccess(Object deviceObj) {
        uSDKLogger.d("Camera bind by inner sdk success : %s", deviceObj);
        if (isBinding()) {
            try {
                Method method = deviceObj.getClass().getDeclaredMethod("getDeviceId");
                String deviceId = (String) method.invoke(deviceObj);
                uSDKLogger.d("Reflect deviceId = %S", deviceId);
                uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
                if (null != device && device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)) {
                    bindCallback.onSuccess(device);
                    onBindFinished(ErrorConst.RET_USDK_OK.getErrorId());
                } else {
                    // Searches for the rest of the deadline in milliseconds, with this object as
                    // the callback, so the result arrives in onSuccess or onFailure below.
                    NewDeviceFinder.getInstance().findDeviceRemote(deviceId, timer.getDelay(TimeUnit.MILLISECONDS), true, this);
                }
            } catch (Exception e) {
                uSDKLogger.e("onCameraBindSuccess excp -> %s", e);
            }
        }
    }

    private void onBindFailure(Object error) {
        uSDKLogger.d("Camera bind by inner sdk fail : %s", error);
        if (isBinding()) {
            try {
                uSDKError error2 = buildError(error);
                bindCallback.onFailure(error2);
                onBindFinished(error2.getCode());
            } catch (Exception e) {
                uSDKLogger.w("onCameraBindFailure excp -> %s", e);
            }
        }
    }

    /**
     * Wraps the SDK result as the common camera error: its code becomes the failure reason and its
     * info becomes the description.
     */
    private uSDKError buildError(Object result) throws NoSuchMethodException
            , InvocationTargetException, IllegalAccessException {
        uSDKError error = ErrorConst.ERR_USDK_CAMERA_SDK_COMMON_ERROR.toError();
        String errorCode = readErrorCode(result);
        String errorInfo = readErrorInfo(result);
        error.setFailureReason(errorCode);
        error.setDescription(errorInfo);
        return error;
    }

    /**
     * getDeclaredMethod finds only methods declared on the runtime class itself, not inherited
     * ones.
     */
    private String readErrorCode(Object errResult) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> clz = errResult.getClass();
        Method errCodeMethod = clz.getDeclaredMethod("getErrorCode");
        return (String) errCodeMethod.invoke(errResult);
    }

    private String readErrorInfo(Object errResult) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> clz = errResult.getClass();
        Method errInfoMethod = clz.getDeclaredMethod("getErrorInfo");
        return (String) errInfoMethod.invoke(errResult);
    }

    /**
     * Called by the remote device search started in onBindSuccess.
     */
    @Override
    public void onSuccess(uSDKDevice data) {
        onDeviceFound(data);
    }

    public void onDeviceFound(uSDKDevice device) {
        uSDKLogger.d("Camera device founded! deviceID = %s", device.getDeviceId());
        if (isBinding()) {
            // The remote search result goes to startCallback, not to bindCallback.
            startCallback.onSuccess(device);
            onBindFinished(ErrorConst.RET_USDK_OK.getErrorId());
        }
    }

    @Override
    public void onFailure(uSDKError error) {
        uSDKLogger.d("Camera device founded fail error = %s", error);
        if (isBinding()) {
            startCallback.onFailure(error);
            onBindFinished(error.getCode());
        }
    }

    /**
     * Binding state is taken only from the timer.
     */
    private boolean isBinding() {
        return timer != null && timer.isRunning();
    }

    /**
     * Cancels the timer only once, so each later event sees isBinding false and is dropped.
     */
    @Override
    protected void onBindFinished(int retCode) {
        if (isBinding()) {
            timer.cancel();
        }
    }
}
