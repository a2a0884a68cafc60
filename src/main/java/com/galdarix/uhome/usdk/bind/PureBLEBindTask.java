/*
 * Binds a device over Bluetooth Low Energy alone. The device is first configured locally, then
 * bound to the account through DeviceBinder. validate screens Bluetooth state, token, device type
 * and timeout. doBind creates a trace node and runs bindDevice. bindDevice passes the remaining
 * seconds to ConfigManager and turns the returned uplusId into a BLE-typed uSDKDevice.
 * notifyDeviceResult then finishes the bind. A static flag set in tryStartBind and cleared in
 * onBindFinished keeps one pure BLE bind running at a time across all instances.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.model.BleCfgSimpleParam;
import com.galdarix.uhome.config.model.ConfigManager;
import com.galdarix.uhome.trace.api.BindTraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IProgressCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtil;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.scanner.ConfigType;

import java.util.concurrent.atomic.AtomicBoolean;

public class PureBLEBindTask extends ConfigBindTask {
    /**
     * 绑定操作进行中的标记变量, 防止重复绑定
     */
    private static AtomicBoolean bindInProgress = new AtomicBoolean(false);

    /**
     * 绑定信息
     */
    private PureBLEBindInfo pureBleBindInfo;
    /**
     * 路测日志
     */
    private TraceNode configTraceNode;

    /**
     * 构造方法
     * 
     * @param bindInfo
     *            绑定信息
     */
    protected PureBLEBindTask(PureBLEBindInfo bindInfo) {
        super(bindInfo);
        this.pureBleBindInfo = bindInfo;
    }

    @Override
    protected void doBind(final IBindCallback<uSDKDevice> callback) {
        // The node is created before bindDevice starts, so both callbacks and notifyDeviceResult
        // can use it. It hangs under whatever getTraceNode returns, which startTrace sets.
        configTraceNode = createTraceNode();

        // 调用配置绑定设备
        bindDevice(new BindCallbackAdapter() {
            @Override
            public void onSuccess(Object data) {
                // bindDevice always delivers a uSDKDevice built from the uplusId, so the cast
                // matches what its success path sends.
                onDeviceBound((uSDKDevice) data);
            }

            public void onDeviceBound(uSDKDevice data) {
                // 0 records local success. By now bindDevice has called setUplusId, so the trace
                // carries the device's uplusId.
                traceBindResult(0, configTraceNode);
                // The device is only configured locally at this point. notifyDeviceResult hands it
                // to DeviceBinder for the account bind, which reports to the caller's callback.
                notifyDeviceResult(data, callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                // The error code is traced before the failure reaches the caller, so the trace
                // shows which stage failed.
                traceBindResult(error.getCode(), configTraceNode);
                CallbackUtils.failureCallback(callback, error);
            }
        });
    }

    @Override
    protected uSDKError validate() {
        // 如果超过180s以上的配置时间，直接报错，无法配置
        uSDKError error;

        // 未开启蓝牙或不支持蓝牙
        if (!BluetoothUtil.isBluetoothEnabled()) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            error = ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError();
            error.setFailureReason("bluetooth not Enabled or not support ble");
        } else if (TextUtils.isEmpty(ServiceConfig.getInstance().getToken())) {
            error = ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        } else if (pureBleBindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
        } else if (pureBleBindInfo.getConfigurableDevice() == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is null!");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("ConfigurableDevice is null!");
        } else if ((pureBleBindInfo.getConfigurableDevice().getConfigType() & ConfigType.PURE_BLE.getMask()) == 0) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is not PURE_BLE device!");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("ConfigurableDevice is not BLE device!");
        } else if (pureBleBindInfo.getTimeout() < 30
                || pureBleBindInfo.getTimeout() > 180) {
            // The accepted timeout is 30 to 180 inclusive, so 29 and 181 fail while 30 and 180
            // pass.
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + pureBleBindInfo.getTimeout());
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout=" + pureBleBindInfo.getTimeout());
        } else {
            // The parent's checks run only after every pure-BLE-specific check has passed, and its
            // result is returned unchanged.
            error = super.validate();
        }
        return error;
    }

    @Override
    public void bindDevice(IBindCallback<uSDKDevice> callback) {
        // Progress, success and failure all go to the caller through this one wrapper rather than
        // the raw callback.
        SafeReentryCallback<uSDKDevice> safeReentryCb = new SafeReentryCallback<uSDKDevice>(callback);
        BleCfgSimpleParam param = new BleCfgSimpleParam();
        param.setBleDevId(pureBleBindInfo.getConfigurableDevice().getBleDevId());
        param.setDevId(pureBleBindInfo.getConfigurableDevice().getDevId());

        // Whole seconds left before the task deadline, truncated: a deadline 95,800 ms away gives
        // 95. It is negative once the deadline has passed.
        int remainTime = (int) ((getDeadline() - System.currentTimeMillis()) / 1000);
        ConfigManager.getInstance().startBleSimpleConfig(param, remainTime, getTraceNode(), new IProgressCallback() {
            @Override
            public void onProgress(Object progress) {
                Integer state = (Integer) progress;
                onProgressCode(state);
            }

            public void onProgressCode(Integer state) {
                // States that toProgress cannot map come back as null and are dropped, so the
                // caller only sees known steps.
                BindProgress progress = toProgress(state);
                if (null != progress) {
                    postProgress(safeReentryCb, progress);
                }
            }

            @Override
            public void onSuccess(Object data) {
                String uplusId = (String) data;
                onUplusIdReceived(uplusId);
            }

            public void onUplusIdReceived(String uplusId) {
                // The uplusId is stored before the device is built, so later trace calls through
                // getUplusId see it.
                setUplusId(uplusId);
                uSDKDevice.BaseInfo info = createDeviceInfo(pureBleBindInfo.getConfigurableDevice().getDevId(), uplusId,
                        pureBleBindInfo.getConfigurableDevice().getBleDevId());
                // The device manager builds the instance from the ids and tags it with the BLE net
                // type.
                uSDKDevice usdkdevice = uSDKDeviceManager.getSingleInstance()
                        .enhanceDevice(info, uSDKDeviceNetTypeConst.NET_BLE);

                CallbackUtils.successCallback(safeReentryCb, usdkdevice);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackUtils.failureCallback(safeReentryCb, error);
            }

        });
    }

    // 创建Info
    private uSDKDevice.BaseInfo createDeviceInfo(String devId, String uplusId, String bleDevId) {
        return new uSDKDevice.BaseInfo(devId, uplusId, bleDevId);
    }

    @Override
    protected void notifyDeviceResult(uSDKDevice deviceParam, ICallback<uSDKDevice> callback) {
        // Despite the name, this is the milliseconds still left before the deadline, negative if
        // it has passed, and DeviceBinder receives it as the time budget.
        long consume = getDeadline() - System.currentTimeMillis();
        DeviceBinder.getInstance().bindDevice(deviceParam, consume, configTraceNode, callback);
    }

    @Override
    protected boolean tryStartBind() {
        super.tryStartBind();
        // The flag is static, so a second task gets false until the first one's onBindFinished
        // clears it.
        return bindInProgress.compareAndSet(false, true);
    }

    @Override
    protected void onBindFinished(int errorNo) {
        super.onBindFinished(errorNo);
        // The flag is cleared after the parent's finish handling, which lets the next pure BLE
        // bind start.
        bindInProgress.set(false);
    }

    private TraceNode createTraceNode() {
        return BindTraceFactory.getInstance()
                .buildBleDevIdStart(pureBleBindInfo.getConfigurableDevice().getDevId(), getTraceNode());
    }

    private void traceBindResult(int result, TraceNode csNode) {
        BindTraceFactory.getInstance()
                .buildBleDevIdResult(result, pureBleBindInfo.getConfigurableDevice().getDevId(), getUplusId(), csNode);
    }

    @Override
    protected void endTrace(int errNo) {
        // This closes the request-level trace, under the node set by startTrace, with the final
        // error number.
        BindTraceFactory.getInstance()
                .buildBlePureBindResponse(errNo, pureBleBindInfo.getConfigurableDevice().getDevId(), getTraceNode());
    }

    @Override
    protected void startTrace() {
        // The request is traced with the device id, the timeout and the app's parent node, and the
        // result becomes the task's trace node.
        TraceNode srNode = BindTraceFactory.getInstance()
                .buildBlePureBindRequest(pureBleBindInfo.getConfigurableDevice().getDevId(), pureBleBindInfo.getTimeout(),
                        pureBleBindInfo.getAppCsNode());
        setTraceNode(srNode);
    }

}
