/*
 * Runs a local module firmware upgrade for one device and reports progress and the final result
 * through an OTA callback. startUpgrade checks preconditions, claims the upgrading flag and hands
 * the target file to the LocalDevice; the transfer result arrives in onStageResult. On success, a
 * one-minute timer starts and the upgrader registers for search events, waiting for the same
 * device ID to reappear. A matching version, a different version or the timer firing ends that
 * wait. The upgrading flag is both the busy marker and the lock guarding targetVersion and
 * timeoutTask.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.util.ReflectionUtil;
import com.galdarix.library.common.util.ScheduledTask;
import com.galdarix.library.common.util.TimeUtils;
import com.galdarix.uhome.control.local.notify.BleNotifyDispatcher;
import com.galdarix.uhome.control.local.api.LocalDevice;
import com.galdarix.uhome.control.local.api.OtaProgressListener;
import com.galdarix.uhome.control.local.api.uSDKOTAStatus;
import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;
import com.galdarix.uhome.search.device.ControlListener;
import com.galdarix.uhome.search.device.SearchManager;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

final class LocalOtaUpgrader implements OtaProgressListener, ControlListener {

    /**
     * Read when each posted report runs, so a callback set after a report is queued still receives
     * it. Null means reports are dropped.
     */
    private AtomicReference<IuSDKOTACallback> callbackRef = new AtomicReference<>();
    private uSDKDevice device;
    private LocalDevice localDevice;
    /**
     * Doubles as the monitor for the synchronized blocks that set targetVersion and timeoutTask.
     */
    private final AtomicBoolean upgrading = new AtomicBoolean();
    private String targetVersion;
    /**
     * Set only after a successful transfer. isWaitingForDevice treats a running task as the window
     * in which search events count.
     */
    private ScheduledTask timeoutTask;

    LocalOtaUpgrader(uSDKDevice device, LocalDevice localDevice) {
        this.device = device;
        this.localDevice = localDevice;
    }

    void setCallback(IuSDKOTACallback callback) {
        callbackRef.set(callback);
    }

    /**
     * A null local device makes the next startUpgrade fail with ERR_USDK_DEVICE_NOT_LOCAL.
     */
    void setLocalDevice(LocalDevice localDevice) {
        this.localDevice = localDevice;
    }

    @Override
    public void onProgressChanged(String deviceId, float progress) {
        // Transfer progress is reported under the sendUpgradePackage status; deviceId is not
        // compared with this upgrader's device.
        notifyProgress(uSDKOTAStatus.sendUpgradePackage, progress);
    }

    void startUpgrade() {
        // All preconditions are checked before the flag is claimed, so a failed check leaves a
        // running upgrade's state untouched.
        if (!uSDKManager.getSingleInstance().isStarted()) {
            notifyCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }
        if (localDevice == null) {
            notifyCallback(uSDKErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
            return;
        }
        if (!device.isModuleNeedOTA()) {
            notifyCallback(uSDKErrorConst.ERR_USDK_DONT_NEED_OTA);
            return;
        }
        // The flag is claimed atomically, so only one concurrent call can pass it.
        if (!upgrading.compareAndSet(false, true)) {
            notifyCallback(uSDKErrorConst.ERR_USDK_MODULE_IS_OTAING);
            return;
        }
        synchronized (upgrading) {
            upgrading.set(true);
            // Captured before the transfer, because checkDeviceVersion compares the reappearing
            // device against this value.
            targetVersion = device.getModuleOTATargetVersion();
            BleNotifyDispatcher.getInstance().addNotifier(this);
            // The transfer result arrives asynchronously in onStageResult. The file, IP and port
            // come from the device, and the security version comes from the local device.
            localDevice.upgradeFirmware(device.getModuleOTATargetFile(), device.getIp(),
                    device.getPort(), localDevice.getSecurityVersionName(), this::onStageResult);
        }
    }

    private void onStageResult(ErrorConst errorConst) {
        uSDKLogger.d("ota transfer stage: result errorConst = %s", errorConst);
        // Compares error IDs, not constants, so any ID other than OK ends the upgrade: the flag is
        // cleared, the BLE notifier is removed and the error is translated to a uSDKErrorConst.
        if (errorConst.getErrorId() != ErrorConst.RET_USDK_OK.getErrorId()) {
            upgrading.set(false);
            BleNotifyDispatcher.getInstance().removeNotifier(this);
            notifyCallback(uSDKErrorConst.getErrorConst(errorConst));
        } else {
            synchronized (upgrading) {
                // 超时时间为1分钟
                this.timeoutTask = TimeUtils.schedule(1, TimeUnit.MINUTES, this::onTimeout);
                // The restart stage is reported at 0.01 when the wait begins; 1.0 follows only
                // once the target version is seen.
                notifyProgress(uSDKOTAStatus.moduleRestart, 0.01f);
                // Search events reach this object only after this registration, and they count
                // only while the timeout runs.
                SearchManager.getInstance().addSearchListener(this);
            }
        }
    }

    private void onTimeout() {
        uSDKLogger.d("ota stage: timeout!");
        // Clears the busy flag, reports the timeout, then drops both the BLE notifier and the
        // search listener.
        upgrading.set(false);
        notifyCallback(uSDKErrorConst.ERR_USDK_MODULE_OTA_TIMEOUT);
        unregisterListeners();
    }

    @Override
    public void onDeviceAdded(DeviceInfo deviceInfo) {
        // isWaitingForDevice() is true while the timeout is still running, so events pass only inside the
        // window.
        if (!isWaitingForDevice()) {
            uSDKLogger.d("ota found device stage: Has already timeout!");
            return;
        }
        uSDKLogger.d("ota found device stage: device add deviceId = " + deviceInfo.getDevId());

        // Events for other device IDs are ignored; only the upgraded device triggers a version
        // check.
        if (device != null && device.getDeviceId().equals(deviceInfo.getDevId())) {
            checkDeviceVersion(deviceInfo);
        }
    }

    @Override
    public void onDeviceRemoved(DeviceInfo deviceInfo, int reason) {

    }

    @Override
    public void onDeviceUpdated(DeviceInfo deviceInfo) {
        if (!isWaitingForDevice()) {
            uSDKLogger.d("ota found device stage: Has already timeout!");
            return;
        }
        uSDKLogger.d("ota found device stage: device update deviceId = " + deviceInfo.getDevId());

        if (device != null && device.getDeviceId().equals(deviceInfo.getDevId())) {
            checkDeviceVersion(deviceInfo);
        }
    }

    private void checkDeviceVersion(DeviceInfo deviceInfo) {
        uSDKLogger.d("ota found device stage: device = %s", deviceInfo);
        synchronized (upgrading) {
            String deviceVersion = deviceInfo.getSoftwareVer();
            // Example: target "X" and found "X" gives progress 1.0 and RET_USDK_OK; any other
            // version gives ERR_USDK_MODULE_OTA_SEARCH_FAIL. Either way, the wait ends below.
            if (deviceVersion.equals(targetVersion)) {
                notifyProgress(uSDKOTAStatus.moduleRestart, 1.0f);
                notifyCallback(uSDKErrorConst.RET_USDK_OK);
            } else {
                uSDKLogger.d("ota found device stage: but the device soft version not equals target, crtVersion = %s, targetVersion = %s", deviceVersion, targetVersion);
                notifyCallback(uSDKErrorConst.ERR_USDK_MODULE_OTA_SEARCH_FAIL);
            }
            //上报只报一次
            upgrading.set(false);
            // Stopping the timer closes the window, so later search events hit the
            // isWaitingForDevice guard and return.
            cancelTimeout();
        }
    }

    private boolean isWaitingForDevice() {
        // A null task means the transfer stage has not succeeded yet, so no event counts.
        return (timeoutTask != null && timeoutTask.isRunning());
    }

    private void cancelTimeout() {
        // Unregisters only if the timer was still running; onTimeout does its own unregistering.
        if (isWaitingForDevice()) {
            timeoutTask.cancel();
            unregisterListeners();
        }
    }

    private void unregisterListeners() {
        BleNotifyDispatcher.getInstance().removeNotifier(this);
        SearchManager.getInstance().removeSearchListener(this);
    }

    private void notifyProgress(uSDKOTAStatus status, float progress) {
        // Progress and results are posted to the TaskExecutor rather than called inline.
        TaskExecutor.getInstance().post(() -> reportProgress(status, progress));
    }

    private void reportProgress(uSDKOTAStatus status, float progress) {
        if (callbackRef.get() != null) {
            callbackRef.get().progressNotify(buildStatusInfo(status, progress));
        }
    }

    private void notifyCallback(uSDKErrorConst error) {
        TaskExecutor.getInstance().post(() -> reportCallback(error));
    }

    private void reportCallback(uSDKErrorConst error) {
        if(callbackRef.get() != null){
            callbackRef.get().onCallback(error);
        }
    }

    private uSDKOTAStatusInfo buildStatusInfo(uSDKOTAStatus status,float progress){
        uSDKOTAStatusInfo statusInfo = new uSDKOTAStatusInfo();
        // Fields are set by name through reflection, so these strings must match
        // uSDKOTAStatusInfo's field names; a rename there is not caught at compile time.
        ReflectionUtil.setField(statusInfo,"upgradeStatus",status);
        ReflectionUtil.setField(statusInfo,"upgradeProgress",progress);
        return statusInfo;
    }
}
