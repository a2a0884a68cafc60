/*
 * Runs one password-less device configuration at a time and reports the outcome asynchronously.
 * configDeviceByNoPassword validates its input and claims the single status slot under the
 * instance lock. It then asks addDevices to register the device, and that callback continues in
 * sendRxAckRequest. sendRxAckRequest checks the overall time budget and the stop flag before
 * submitting a NoPasswordRxAckReq whose native sender is RxAckSender, and onRxAckResponse turns
 * the reply into success or failure. Every user callback is posted to TaskExecutor, and each
 * outcome after the claim sets status back to STATUS_NOT_STARTED.
 */
package com.galdarix.uhome.config.service;

import android.text.TextUtils;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.NoPasswordRxAckReq;
import com.galdarix.uhome.config.json.resp.NoPasswordRxAckResp;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiService;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.messaging.RequestSubmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NoPasswordConfigManager {

    /**
     * Read and written only through the synchronized accessors. STATUS_REQUEST_SERVER means a run
     * owns the manager, so further starts are refused.
     */
    private ConfigStatus status ;
    private RxAckSender sender = RxAckSender.getInstance();
    /**
     * Set by stopConfig and read only in sendRxAckRequest, so a stop takes effect at that
     * checkpoint. It is cleared when a new run starts.
     */
    private AtomicBoolean stopped;


    private synchronized ConfigStatus getStatus() {
        return status;
    }

    private synchronized void setStatus(ConfigStatus mConfigStatus) {
        this.status = mConfigStatus;
    }

    private static class InstanceHolder {

        private static NoPasswordConfigManager INSTANCE = new NoPasswordConfigManager();

    }

    public static NoPasswordConfigManager getInstance() { return NoPasswordConfigManager.InstanceHolder.INSTANCE; }


    /**
     * The password-less protocol is registered once, because the singleton is built a single time
     * on the first getInstance call.
     */
    private NoPasswordConfigManager() {

        ConfigProtocol.registerNoPassword();
        setStatus(ConfigStatus.STATUS_NOT_STARTED);
        stopped = new AtomicBoolean(false);

    }



    /**
     * Returns RET_USDK_OK or ERR_USDK_INVALID_PARAM. timeout is in seconds and must lie in 30..120
     * inclusive. typeId may be null or empty; otherwise its length must be 32 or 64, so a length
     * of 40 fails.
     */
    private ErrorConst checkParams(String devId, String typeId, int timeout){
        if(timeout >120 || timeout < 30){
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }
        if (TextUtils.isEmpty(devId)) {
            uSDKLogger.e("CFG&BD", "NOPWD", "configDeviceByNoPassword while devId is empty or null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }
        if (!TextUtils.isEmpty(typeId) && typeId.length() != 32 && typeId.length() != 64) {
            uSDKLogger.e("CFG&BD", "NOPWD", "configDeviceByNoPassword while typeId is invalid");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }
        return ErrorConst.RET_USDK_OK;
    }



    public void configDeviceByNoPassword(final String devId, final String typeId, final int totalLimitedSeconds,
                                         final ICallback<CommonResult<String>> callback){


        // Start of the whole time budget. It is captured before validation and device
        // registration, so their time counts against totalLimitedSeconds.
        final long current = System.currentTimeMillis();
        ErrorConst resultError = checkParams(devId, typeId, totalLimitedSeconds);
        if( resultError != ErrorConst.RET_USDK_OK){
            TaskExecutor.getInstance().execute(() -> notifyFailure(callback, resultError));
            return;
        }


        // The check and the claim share one lock, so two concurrent callers cannot both see
        // STATUS_NOT_STARTED. The second caller gets ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.
        synchronized (this) {
            if (getStatus() != ConfigStatus.STATUS_NOT_STARTED) {
                uSDKLogger.e("CFG&BD", "NOPWD",
                        "configDeviceByNoPassword error, error id is <%d>",
                        ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.getErrorId());
               TaskExecutor.getInstance().execute(() -> notifyInProgress(callback));
               return;
            }
            setStatus(ConfigStatus.STATUS_REQUEST_SERVER);
        }

        uSDKLogger.i("CFG&BD", "NOPWD", "configDeviceByNoPassword begin......");

        // Cleared only after the slot is claimed, so a stop issued before this run does not cancel
        // it.
        stopped.set(false);
        List<String> deviceList = new ArrayList<>(1);
        deviceList.add(devId);
        // The registration callback passes its result as errorConst, and the flow resumes in
        // sendRxAckRequest.
        HiWifiService.getInstance().addDevices(deviceList,
                error -> sendRxAckRequest(current, totalLimitedSeconds, callback, devId, typeId, error));

    }

    private static void notifyFailure(ICallback callback, ErrorConst resultError) {
        if(callback != null){
            callback.onFailure(resultError.toError());
        }else {
            uSDKLogger.w("CFG&BD", "NOPWD",
                    "configDeviceByNoPassword callback is null,so give up callback");
        }
    }

    private static void notifyInProgress(ICallback callback) {
        if (callback != null) {
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError());
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD",
                    "configDeviceByNoPassword callback is null,so give up callback");
        }
    }

    private void sendRxAckRequest(long current, int totalLimitedSeconds, ICallback callback, String devId, String typeId, ErrorConst errorConst) {
        //公共超时处理
        final long now = System.currentTimeMillis();
        // Budget check in milliseconds. With the 120-second maximum the product is 120000, well
        // within int range.
        if (now - current > totalLimitedSeconds * 1000) {
            TaskExecutor.getInstance().execute(() -> notifyTimeout(callback));
            return;
        }
        // A stop requested during registration ends the run here, with onFailure carrying the
        // error that addDevices reported.
        if (stopped.get()) {
            TaskExecutor.getInstance().execute(() -> resetAndFail(callback, errorConst));
            return;
        }

        // Remaining whole seconds, truncated. With a 60-second budget and 5.4 s elapsed, 60 -
        // 5400/1000 = 60 - 5 = 55.
        int newTimeOut = (int) (totalLimitedSeconds - (System.currentTimeMillis() - current) / 1000);

        if (ErrorConst.RET_USDK_OK == errorConst) {
            final NoPasswordRxAckReq req = new NoPasswordRxAckReq();
            try {
                req.setNativeSender(sender);
                req.setDevId(devId==null?"":devId);
                req.setTypeId(typeId==null?"":typeId);
                // The native listen timeout is two seconds shorter than the submit timeout. In the
                // example above it gets 53 while the submit waits up to 55.
                req.setTimeout(newTimeOut-2);
            } catch (Exception e) {
                uSDKLogger.e("CFG&BD", "NOPWD",
                        "configDeviceByNoPassword Error" + e.getMessage());
                setStatus(ConfigStatus.STATUS_NOT_STARTED);
                TaskExecutor.getInstance().execute(() -> notifyException(callback, e));
                return;
            }
            // The reply is handled in onRxAckResponse, which resets status itself.
            RequestSubmitter.getInstance().send(req, newTimeOut, (BasicResp resp) -> onRxAckResponse(devId, callback, resp));
        } else {
            // Registration failed, so its error is reported and the slot is released.
            TaskExecutor.getInstance().execute(() -> resetAndNotifyFailure(callback, errorConst));
        }
    }

    private void notifyTimeout(ICallback callback) {
        setStatus(ConfigStatus.STATUS_NOT_STARTED);
        if (callback != null) {
            callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError());
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD",
                    "configDeviceByNoPassword callback is null,so give up callback");
        }
    }

    private void resetAndFail(ICallback callback, ErrorConst errorConst) {
        setStatus(ConfigStatus.STATUS_NOT_STARTED);
        if (callback != null) {
            callback.onFailure(errorConst.toError());
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD",
                    "configDeviceByNoPassword callback is null,so give up callback");
        }
    }

    private static void notifyException(ICallback callback, Exception e) {
        if (callback != null) {
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setDescription(e.getMessage());
            callback.onFailure(error);
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD",
                    "configDeviceBySmartLink callback is null,so give up callback");
        }
    }

    private void onRxAckResponse(String devId, ICallback callback, BasicResp resp) {
        // The cast assumes the submitter hands back the response type that pairs with
        // NoPasswordRxAckReq.
        NoPasswordRxAckResp noPasswordRxAckResp = (NoPasswordRxAckResp)resp;
        ErrorConst ret = ErrorConst.getErrorConstById(noPasswordRxAckResp.getErrNo());

        uSDKLogger.d("CFG&BD", "NOPWD", "rx ack  config .server ret is <%s>",
                noPasswordRxAckResp);

        // Status is released before the null-callback check, so the slot is freed even when no
        // callback was given.
        setStatus(ConfigStatus.STATUS_NOT_STARTED);
        if (callback == null) {
            uSDKLogger.w("CFG&BD", "NOPWD",
                    "configDeviceByNoPassword callback is null,so give up callback");
            return;
        }
        // errNo 0 means success: the result carries devId as data and the reply's scm value under
        // the extra key "scm". Any other errNo is mapped through getErrorConstById.
        if(noPasswordRxAckResp.getErrNo() == 0){
            CommonResult<String> result = new CommonResult<>();
            result.setRet(ErrorConst.RET_USDK_OK.toError());
            result.setData(devId);
            result.putExtra("scm", noPasswordRxAckResp.getScm());
            callback.onSuccess(result);
        } else{
            callback.onFailure(ret.toError());
        }
    }

    private void resetAndNotifyFailure(ICallback callback, ErrorConst errorConst) {
        setStatus(ConfigStatus.STATUS_NOT_STARTED);
        if (callback != null) {
            callback.onFailure(errorConst.toError());
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD",
                    "configDeviceByNoPassword callback is null,so give up callback");
        }
    }


    /**
     * Sets the stop flag, then always calls the native stop and posts its mapped return code to
     * the callback. Status is released only when that code is 0. When no run is active,
     * notifyStopped is also posted before that.
     */
    public void stopConfig(ErrorCallback callback) {

        uSDKLogger.i("CFG&BD", "NOPWD",
                "stop device config begin!");
        uSDKLogger.d("CFG&BD", "NOPWD",
                "current smart link config state is:" + getStatus());

        // sendRxAckRequest sees this flag only if the run has not yet passed that checkpoint.
        stopped.set(true);

        if (getStatus() == ConfigStatus.STATUS_NOT_STARTED) {
            TaskExecutor.getInstance().execute(() -> notifyStopped(callback));
        }

        int ret = sender.stopRxAck();
        if(ret == 0){
            setStatus(ConfigStatus.STATUS_NOT_STARTED);
        }

        TaskExecutor.getInstance().execute(() ->  notifyStopResult(callback, ret));
    }

    private static void notifyStopped(ErrorCallback callback) {
        if (callback != null) {
            callback.onCallback(ErrorConst.RET_USDK_OK);
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD", "stopNoPasswordConfig callback is null,so give up callback");
        }
    }

    private static void notifyStopResult(ErrorCallback callback, int ret) {
        if (callback != null) {
            callback.onCallback(ErrorConst.getErrorConstById(ret));
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD", "stopNoPasswordConfig callback is null,so give up callback");
        }
    }

    private enum ConfigStatus {
        STATUS_NOT_STARTED, STATUS_REQUEST_SERVER,
    }

}
