/*
 * Tracks one network-configuration attempt aimed at a given SSID and turns its end into a single
 * result for a ConfigCallback. Construction starts a deadline timer at once, and callers then
 * record progress through markConfigSent, markAckReceived, setDeviceBindSelf and setDeviceId. A
 * matching device passed to onSuccess or onDeviceFound yields a success. onFailure and the timer's
 * expiry both go through adjustFailure, which turns a generic timeout or cancel into a more
 * specific error using the recorded flags and the phone's current Wi-Fi SSID. Every outcome is
 * handed to TaskExecutor, and the first one delivered stops the timer and clears the callback, so
 * later outcomes are dropped.
 */
package com.galdarix.uhome.usdk.support;

import android.text.TextUtils;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.usdk.api.callback.MainThreadPoster;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.timeout.DeadlineTimer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class BackConfigActuator implements ICallback {
    /**
     * The timer starts here, so the countdown runs from construction rather than from when
     * configuration is sent. timeoutError holds the plain timeout error until setTimeoutError
     * replaces it.
     */
    public BackConfigActuator(ConfigCallback callback, String ssid, int timeout, boolean isTimerValidInBackground) {
        this.callback = callback;
        configSent = new AtomicBoolean(false);
        timedOut = new AtomicBoolean(false);
        ackReceived = new AtomicBoolean(false);
        deviceId = "";
        deviceBindSelf = false;
        timeoutError = uSDKErrorConst.ERR_USDK_TIMEOUT.toError();
        this.ssid = ssid;
        startTimer(timeout, isTimerValidInBackground);
    }
    public void setDeviceBindSelf(boolean isDeviceBindSelf) {
        deviceBindSelf = isDeviceBindSelf;
    }
    private void startTimer(int timeout, boolean isTimerValidInBackground) {

        // timeout is in seconds: 30 gives a deadline 30000 ms after now.
        long deadline = timeout * 1000 + System.currentTimeMillis();
        timedOut.set(false);
        DeadlineTimer deadlineControllerTemp = new DeadlineTimer(new AtomicLong(deadline), isTimerValidInBackground) {
            private void onTimeout() {
                BackConfigActuator.this.adjustFailure(uSDKErrorConst.ERR_USDK_TIMEOUT.toError());
            }
            @Override
            public void onExpired() {
                // The timeout result is posted one second after expiry, so a device matched in
                // that window is delivered first and the later timeout is dropped. timedOut is set
                // at once, so isTimedOut reports true during that second.
                MainThreadPoster.getInstance().postDelayed(this::onTimeout, 1000);

                timedOut.set(true);
            }
        };


        deadlineControllerTemp.start();

        // Kept so that deliverResult can stop the timer and getRemainingTime can read it.
        this.deadlineController = deadlineControllerTemp;
    }
    public void markConfigSent() {
        configSent.set(true);
    }
    /**
     * Replaces the error reported for a timeout that happens before markConfigSent was called.
     */
    public void setTimeoutError(uSDKError error) {
        timeoutError = error;
    }
    public void markAckReceived() {
        ackReceived.set(true);
    }
    public boolean isTimedOut() {
        return timedOut.get();
    }
    @Override
    public void onSuccess(Object result) {
        // The result is cast to uSDKDevice, so any other type throws ClassCastException.
        this.onDeviceFound((uSDKDevice) result);
    }
    public void onDeviceResult(uSDKError error, uSDKDevice onLineDevice) {

        postResult(onLineDevice, error);
    }
    /**
     * Only a timeout or a cancel is rewritten, and any other error is posted unchanged. With a
     * null ssid, nothing is posted at all.
     */
    protected void adjustFailure(uSDKError error) {

        if (ssid!=null){
            uSDKError adjustedError = error;
            // Example: config sent, device not binding itself, phone still on the target SSID and
            // no ack recorded gives NOT_RECV_SOFTAP_ACK_AND_NOT_FIND_DEVICE. The same case with an
            // ack gives CONFIG_OK_BUT_NOT_FIND_DEVICE. If deviceBindSelf is true after sending,
            // the plain timeout error stays.
            if (error.isSameAs(uSDKErrorConst.ERR_USDK_TIMEOUT.toError())) {
                if (!configSent.get()) {
                    adjustedError = timeoutError;
                } else if (!deviceBindSelf) {
                    String currentSSID = NetworkUtils.getWifiSsid(ServiceConfig.getInstance().getContext());
                    if (currentSSID.equals(ssid)) {
                        if (!ackReceived.get()) {
                            adjustedError = uSDKErrorConst.ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_FIND_DEVICE.toError();
                        } else {
                            adjustedError = uSDKErrorConst.ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE.toError();
                        }
                    } else {
                        if (!ackReceived.get()) {
                            adjustedError = uSDKErrorConst.ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_SWITCH_TO_CONFIGED_SSID.toError();
                        } else {
                            adjustedError = uSDKErrorConst.ERR_USDK_CONFIG_OK_BUT_NETWORK_NOT_SWITCH_TO_CONFIG_SSID.toError();
                        }
                    }
                }
            } else if (error.isSameAs(uSDKErrorConst.ERR_USDK_CONFIG_BE_CANCELED.toError())) {
                if (!configSent.get()) {//针对没有配网消息之前就执行cancel方法
                    adjustedError = uSDKErrorConst.ERR_USDK_CONFIG_BE_CANCELED.toError();
                } else {//针对配网消息已经发送
                    String currentSSID = NetworkUtils.getWifiSsid(ServiceConfig.getInstance().getContext());
                    if (!currentSSID.contentEquals(ssid)) {
                        adjustedError = uSDKErrorConst.ERR_USDK_CONFIG_OK_BUT_NETWORK_NOT_SWITCH_TO_CONFIG_SSID.toError();
                    } else {
                        adjustedError = uSDKErrorConst.ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE.toError();
                    }
                }
            }
            uSDKLogger.d("CFG&BD", "SFAP", "adjusted error from %s to %s", error, adjustedError.toString());
            postResult(null, adjustedError);
        }
    }
    private void matchDevice(uSDKDevice onLineDevice) {
        // Nothing matches until setDeviceId has stored a non-empty id. Once a delivered result has
        // cleared the callback, further devices are ignored.
        if ((onLineDevice != null) && (callback != null)) {
            if (TextUtils.isEmpty(deviceId)){
                uSDKLogger.d("CFG&BD", "SFAP", "device add to BackConfigActuator but it with a null device id");
            } else if (onLineDevice.getDeviceId().toUpperCase().endsWith(deviceId.toUpperCase())) {
                onDeviceResult(uSDKErrorConst.RET_USDK_OK.toError(), onLineDevice);
                uSDKLogger.d("CFG&BD", "SFAP", "soft ap config worked by device add deviceId=" + onLineDevice.getDeviceId());
            }
        }
    }
    public boolean hasCallback() {
        return callback != null;
    }
    public void setDeviceId(String deviceId) {
        // A null id is refused, so the previous value is kept; that value starts as the empty
        // string.
        if (deviceId == null){
            uSDKLogger.w("CFG&BD", "SFAP", "setDeviceId to BackConfigActuator with null");
        } else {
            uSDKLogger.d("CFG&BD", "SFAP", "set device id<%s> to BackConfigActuator", deviceId);
            this.deviceId = deviceId;
        }
    }
    private void postResult(final uSDKDevice onLineDevice, final uSDKError softApResult){
        // Delivery runs on TaskExecutor rather than on the caller's thread, and this includes the
        // main-thread timeout path.
        TaskExecutor.getInstance().execute( () -> deliverResult(onLineDevice, softApResult));
    }

    private void deliverResult(uSDKDevice onLineDevice, uSDKError softApResult) {
        // Clearing callback after the first call means later results find it null and are dropped.
        // The timer is stopped before the callback runs.
        if (callback != null) {
            DeadlineTimer deadlineControllerTemp = deadlineController;
            if (deadlineControllerTemp!=null) {
                deadlineControllerTemp.stop();
            }
            callback.onCallback(onLineDevice, softApResult);
            callback = null;
        }
    }
    public long getRemainingTime() {
        return deadlineController.remainingMillis();
    }
    public void onDeviceFound(uSDKDevice device) {
        matchDevice(device);
    }
    @Override
    public void onFailure(uSDKError error) {
        this.adjustFailure(error);
    }

    /**
     * Receives either a device with RET_USDK_OK or a null device with the adjusted error.
     */
    public interface ConfigCallback {
        void onCallback(uSDKDevice onLineDevice, uSDKError softApResult);
    }
    private AtomicBoolean configSent;
    private AtomicBoolean timedOut;
    private AtomicBoolean ackReceived;
    private String deviceId;
    /**
     * Unlike the other flags, this one is package-visible. It only affects a timeout that happens
     * after the config was sent.
     */
    boolean deviceBindSelf;
    private uSDKError timeoutError;
    private DeadlineTimer deadlineController;
    private ConfigCallback callback;
    private String ssid;
}
