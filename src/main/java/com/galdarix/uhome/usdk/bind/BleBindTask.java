/*
 * Binds a device over Bluetooth LE. validate checks the phone state and the BLE bind parameters,
 * doBind takes the target from the bind info, and bindDevice starts the BLE config with the
 * remaining time. The caller gets its success from a remote device lookup started when config
 * reports the bind stage, not from config success itself. Both that lookup's result and a config
 * failure pass through a SafeReentryCallback that stops the BLE config.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.model.ConfigManager;
import com.galdarix.uhome.control.cloud.api.CloudClient;
import com.galdarix.uhome.trace.api.BindTraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ProgressCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtil;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.support.NewDeviceFinder;

public class BleBindTask extends ConfigBindTask {
    private ConfigurableDevice configurableDevice;
    private BLEBindInfo bleBindInfo;

    protected BleBindTask(BLEBindInfo bindInfo) {
        super(bindInfo);
        bleBindInfo = bindInfo;
    }

    @Override
    protected void doBind(IBindCallback<com.galdarix.uhome.usdk.api.uSDKDevice> callback) {
        this.configurableDevice = bleBindInfo.getConfigurableDevice();
        // uplusId starts as null and is filled in later by the config success handler.
        setDeviceIds(configurableDevice.getDevId(), null);
        bindDevice(callback);
    }

    @Override
    protected uSDKError validate() {
        // Checks run in a fixed order and the first one that fails decides the error: Bluetooth,
        // gateway token, bind info, device, BLE capability, ssid, password, timeout.
        uSDKError error;
        if (!BluetoothUtil.isBluetoothEnabled()) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            error = ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError();
            error.setExtraInfo("bluetooth not Enabled or not support ble");
        } else if (TextUtils.isEmpty(ServiceConfig.getInstance().getToken())) {
            error = ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        } else if (bleBindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setExtraInfo("bindInfo=null");
        } else if (bleBindInfo.getConfigurableDevice() == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is null!");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setExtraInfo("ConfigurableDevice is null!");
        } else if ((ConfigType.BLE.getMask() & bleBindInfo.getConfigurableDevice().getConfigType()) == 0) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is not BLE device!");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setExtraInfo("ConfigurableDevice is not BLE device!");
        } else {
            String ssid = bleBindInfo.getSsid();
            // The ssid must be 1 to 32 characters, so a 33-character name is rejected as an
            // invalid parameter.
            if (TextUtils.isEmpty(ssid) || ssid.length() > 32) {
                uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
                error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                error.setExtraInfo("ssid=" + ssid);
            } else {
                String password = bleBindInfo.getPassword();
                // An empty password is accepted, but a non-empty one must be 8 to 64 characters; a
                // 7-character password gives the password-length error.
                if (!TextUtils.isEmpty(password) && (password.length() > 64 || password.length() < 8)) {
                    uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password length : " + password.length());
                    error = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
                    error.setExtraInfo("password=" + password);
                } else if (bleBindInfo.getTimeout() >= 30 && bleBindInfo.getTimeout() <= 180) {
                    error = super.validate();
                } else {
                    uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + bleBindInfo.getTimeout());
                    error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                    error.setExtraInfo("timeout=" + bleBindInfo.getTimeout());
                }
            }
        }
        return error;
    }

    @Override
    public void bindDevice(IBindCallback<com.galdarix.uhome.usdk.api.uSDKDevice> callback) {

        TraceNode lastCsNode = createTraceNode();
        // Both the remote lookup and a config failure report through this wrapper, which stops the
        // BLE config before forwarding.
        final SafeReentryCallback<com.galdarix.uhome.usdk.api.uSDKDevice> safeReentryCb = new SafeReentryCallback<>(callback);

        // The remaining time goes in as whole seconds, truncated, so with 87,600 ms left the
        // config gets 87.
        ConfigManager.getInstance().startBleConfig(configurableDevice.getBleDevId(), getDevId(),
                bleBindInfo.getSsid(), bleBindInfo.getBssid(), bleBindInfo.getPassword(), ServiceConfig.getInstance().getToken(),
                (int) ((getDeadline() - System.currentTimeMillis()) / 1000), getTraceNode(), new ProgressCallback<Integer, String>() {
                    @Override
                    public void onProgress(Integer configProcess) {
                        // At state 1003 the device is looked up remotely, and that lookup
                        // completes the bind callback.
                        if (STATE_BIND_DEVICE == configProcess) {
                            fetchDeviceResult(safeReentryCb);
                        }
                        // A code with no mapping gives null and posts nothing; known codes are
                        // posted to the main thread.
                        BindProgress bindProgress = toProgress(configProcess);
                        if (bindProgress != null) {
                            postProgress(safeReentryCb, bindProgress);
                        }
                    }

                    @Override
                    public void onSuccess(String uplusId) {
                        traceConfigResult(0, lastCsNode);
                        // Stores the id returned by config so that later progress reports carry
                        // it. The caller is not notified here; its result comes from the lookup
                        // started at the bind stage.
                        setUplusId(uplusId);

                        CloudClient cloudClient = uSDKDeviceManager.getSingleInstance().getCloudClient();
                        // The device info request is skipped when no cloud client is available.
                        if (cloudClient != null) {
                            cloudClient.getDeviceInfo(getDevId());
                        }
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        traceConfigResult(error.getCode(), lastCsNode);
                        // Stops waiting for the device to appear remotely before the failure is
                        // reported.
                        NewDeviceFinder.getInstance().cancelRemoteWait(getDevId());
                        safeReentryCb.onFailure(error);
                    }
                });
    }

    private TraceNode createTraceNode() {
        return BindTraceFactory.getInstance().buildBleStart(configurableDevice.getDevId(), getTraceNode());
    }

    private void traceConfigResult(int nErr, TraceNode lastCsNode) {
        BindTraceFactory.getInstance().buildBleResult(nErr, configurableDevice.getDevId(), lastCsNode);
    }

    /**
     * 绑定完了之后，再直接取设备就能取出来
     */
    private void fetchDeviceResult(final ICallback<com.galdarix.uhome.usdk.api.uSDKDevice> callback) {
        // The lookup is bounded by the milliseconds left to the deadline, and its result or error
        // goes straight to the given callback.
        NewDeviceFinder.getInstance().findDeviceRemote(getDevId(), getDeadline() - System.currentTimeMillis(), true, new ICallback<com.galdarix.uhome.usdk.api.uSDKDevice>() {
            @Override
            public void onSuccess(com.galdarix.uhome.usdk.api.uSDKDevice data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(uSDKError errorConst) {
                callback.onFailure(errorConst);
            }
        });
    }

    @Override
    protected void endTrace(int nErr) {
        BindTraceFactory.getInstance().buildBleBindResponse(nErr, getDevId(), getTraceNode());
    }

    @Override
    protected void startTrace() {

        TraceNode traceNode;

        // startTrace runs before validate, so the bind info or its device may still be null here;
        // both cases are handled.
        if (bleBindInfo == null) {
            traceNode = BindTraceFactory.getInstance().buildBleBindInit(null);
        } else {
            ConfigurableDevice device = bleBindInfo.getConfigurableDevice();
            // With no device, this falls back to getDevId, which doBind sets only later in
            // startBind.
            traceNode = BindTraceFactory.getInstance().buildBleBindRequest(
                    device == null ? getDevId() : device.getDevId(),
                    bleBindInfo.getSsid(),
                    bleBindInfo.getPassword(),
                    bleBindInfo.getBssid(),
                    bleBindInfo.getTimeout(),
                    bleBindInfo.getAppCsNode());
        }
        setTraceNode(traceNode);
    }
}
