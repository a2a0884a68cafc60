/*
 * Runs the shared steps of a device bind. startBind sets a deadline and opens a trace, then checks
 * tryStartBind, the SDK state and validate before it hands off to the subclass's doBind.
 * Subclasses supply doBind, startTrace and endTrace and may override the hooks. Once tryStartBind
 * has succeeded, each exit pairs endTrace with onBindFinished. The ids set through setDeviceIds
 * feed progress reports and the remote bind call, and the deadline gives later steps their
 * remaining time.
 */
package com.galdarix.uhome.usdk.bind;

import androidx.annotation.NonNull;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;

public abstract class BindTask {

    protected BindInfo bindInfo;

    // 一些后台打印跟踪需要的字段
    private String devId;
    private String uplusId;

    private long deadline;

    private TraceNode traceNode;

    protected BindTask(BindInfo bindInfo) {
        this.bindInfo = bindInfo;
    }

    protected void setDeviceIds(String devId, String uplusId) {
        this.devId = devId;
        this.uplusId = uplusId;
    }

    public String getDevId() {
        return devId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public String getUplusId() {
        return uplusId;
    }

    public TraceNode getTraceNode() {
        return traceNode;
    }

    public void setTraceNode(TraceNode SRNode) {
        this.traceNode = SRNode;
    }

    public void startBind(@NonNull IBindCallback<uSDKDevice> callback) {
        // The deadline is in epoch milliseconds: a 90 s timeout started at 1,000,000 ms gives
        // 1,090,000. It is set before any check, so getDeadline and getRemainingTime are valid as
        // soon as doBind runs.
        deadline = bindInfo.getTimeout() * 1000 + System.currentTimeMillis();
        // The trace is opened first so that every exit below, including the early rejections, can
        // close it with endTrace.
        startTrace();
        if (!tryStartBind()) {
            // onBindFinished is not called here, because this task never took the bind slot;
            // releasing it would clear a flag held by another running bind.
            endTrace(ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING.getErrorId());
            notifyError(callback, ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING.toError());
            return;
        }
        // From here on the slot is held, so each failure path must call onBindFinished to release
        // it.
        if (uSDKState.STATE_STARTED != uSDKManager.getSingleInstance().getSDKState()) {
            uSDKError e = ErrorConst.ERR_USDK_UNSTARTED.toError();
            endTrace(e.getCode());
            notifyError(callback, e);
            onBindFinished(e.getCode());
            return;
        }
        uSDKError invalidParam = validate();
        if (!invalidParam.isSame(ErrorConst.RET_USDK_OK)) {
            endTrace(invalidParam.getCode());
            notifyError(callback, invalidParam);
            onBindFinished(invalidParam.getCode());
            return;
        }
        // The wrapper forwards every event to the caller. On a final success or failure it then
        // closes the trace with 0 or the error code and releases the slot, after the caller has
        // been notified.
        doBind(new IBindCallback() {

            @Override
            public void onSuccess(Object data) {
                // The raw-typed interface delivers an Object; the cast routes it to the typed
                // overload below.
                onSuccess((uSDKDevice) data);
            }

            @Override
            public void switchNetworkNotify() {
                callback.switchNetworkNotify();
            }

            @Override
            public void notifyProgress(BindProgress bindProcess, String deviceId, String uplusId) {
                callback.notifyProgress(bindProcess, deviceId, uplusId);
            }

            public void onSuccess(uSDKDevice data) {
                callback.onSuccess(data);
                endTrace(0);
                onBindFinished(0);
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.onFailure(error);
                endTrace(error.getCode());
                onBindFinished(error.getCode());
            }
        });
    }

    protected long getDeadline() {
        return deadline;
    }

    protected long getRemainingTime() {
        // This becomes negative once the deadline has passed.
        return deadline - System.currentTimeMillis();
    }

    /**
     * 检查配网 字段 返回是否有错
     */
    protected uSDKError validate() {
        return ErrorConst.RET_USDK_OK.toError();
    }

    /**
     * 检查是否可以开始绑定
     */
    protected boolean tryStartBind() {
        return true;
    }

    /**
     * 一次绑定完成时，清理一些状态
     */
    protected void onBindFinished(int nErr) {
        // do nothing.
    }

    @Deprecated
    protected void legacyBind(IBindCallback<uSDKDevice> callback) {
        throw new IllegalStateException("not impl");
    }

    @Deprecated
    protected void legacyBindWithProgress(IBindCallback<uSDKDevice> callback) {
        throw new IllegalStateException("not impl");
    }

    /**
     * The default throws IllegalStateException; BleBindTask overrides it with its real bind flow.
     */
    public void bindDevice(IBindCallback<uSDKDevice> callback) {
        throw new IllegalStateException("not impl");
    }

    protected abstract void doBind(IBindCallback<com.galdarix.uhome.usdk.api.uSDKDevice> callback);

    protected abstract void startTrace();

    protected abstract void endTrace(int nErr);

    protected void notifyDeviceResult(uSDKDevice device, ICallback<uSDKDevice> callback) {
        throw new IllegalStateException("not impl");
    }

    protected void bindDeviceRemote(String bindInfo, long deadline, TraceNode SRNode, final ICallback<uSDKDevice> callback) {
        // Uses the ids stored by setDeviceIds. A success is dropped when callback is null, while a
        // failure goes through notifyError, which only logs in that case.
        DeviceBinder.getInstance().bindDeviceByKey(devId, uplusId, null, bindInfo, deadline, SRNode, new ICallback<uSDKDevice>() {
            @Override
            public void onSuccess(uSDKDevice device) {
                if (callback != null) {
                    callback.onSuccess(device);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                notifyError(callback, error);
            }
        });
    }

    protected void notifyError(final ICallback<uSDKDevice> callback, uSDKError error) {
        // With no callback the error is only logged, so this method throws nothing back to its
        // caller.
        if (null == callback) {
            uSDKLogger.i(String.format("bindDevice error = %s ,but callback is null", error));
            return;
        }
        CallbackUtils.failureCallback(callback, error);
    }

    private void dispatchProgress(IBindCallback callback, BindProgress process) {
        // devId and uplusId are read when the posted task runs, not when postProgress is called,
        // so an id set in between is the one reported.
        callback.notifyProgress(process, devId, uplusId);
    }

    protected void postProgress(IBindCallback<uSDKDevice> callback, BindProgress bindProcess) {
        TaskExecutor.getInstance().runOnMainThread(() -> dispatchProgress(callback, bindProcess));
    }
}
