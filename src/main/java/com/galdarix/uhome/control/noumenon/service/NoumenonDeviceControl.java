/*
 * Process-wide singleton that routes device control for the noumenon module through one
 * NoumenonNativeSender. Attribute reads, attribute writes, operations and network quality queries
 * go straight to inherited BaseControlService helpers, together with that sender. The request
 * factories mark each request with from = 3. Connect and disconnect first check the device through
 * tryConnect. They then build a NoumenonDeviceReq, where type 0 means connect and type 1 means
 * disconnect, and pass it to the inherited connect or disconnect routine. Early failures go out
 * through TaskExecutor instead of being called inline, and bind info is never supported.
 */
package com.galdarix.uhome.control.noumenon.service;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceBindInfoListener;
import com.galdarix.uhome.control.base.api.NetworkQualityInfo;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.noumenon.protocol.NoumenonBootstrap;
import com.galdarix.uhome.control.noumenon.request.NoumenonDeviceAttrReadReq;
import com.galdarix.uhome.control.noumenon.request.NoumenonDeviceAttrWriteReq;
import com.galdarix.uhome.control.noumenon.request.NoumenonDeviceOperReq;
import com.galdarix.uhome.control.noumenon.request.NoumenonDeviceReq;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;

import java.util.List;

public class NoumenonDeviceControl extends BaseControlService {
    /**
     * Holder idiom: INSTANCE is built, and the bootstrap in the constructor runs, only on the
     * first getInstance() call, and JVM class initialization makes that happen once.
     */
    private static class ServiceHolder {
        private static final NoumenonDeviceControl INSTANCE = new NoumenonDeviceControl();
    }

    public static NoumenonDeviceControl getInstance() {
        return ServiceHolder.INSTANCE;
    }

    /**
     * The sender field below is already set when this body runs, because Java runs field
     * initializers ahead of constructor statements, so NoumenonNativeSender exists before the
     * bootstrap starts.
     */
    private NoumenonDeviceControl() {
        NoumenonBootstrap.initialize();
    }

    /**
     * Used for every request of this module: connect, disconnect, attributes, operations and
     * network quality queries.
     */
    private NoumenonNativeSender sender = NoumenonNativeSender.getInstance();

    /**
     * Each of the three factories returns the noumenon-specific request subclass with from set to
     * 3, the same value that connect and disconnect requests carry.
     */
    @Override
    protected DeviceAttrReadReq createAttrReadReq() {
        NoumenonDeviceAttrReadReq req = new NoumenonDeviceAttrReadReq();
        req.setFrom(3);
        return req;
    }

    @Override
    protected DeviceAttrWriteReq createAttrWriteReq() {
        NoumenonDeviceAttrWriteReq req = new NoumenonDeviceAttrWriteReq();
        req.setFrom(3);
        return req;
    }

    @Override
    protected DeviceOperReq createDeviceOperReq() {
        NoumenonDeviceOperReq req = new NoumenonDeviceOperReq();
        req.setFrom(3);
        return req;
    }

    /**
     * Delegates to the inherited read routine with this module's sender; setAttribute,
     * invokeOperation and queryNetworkQuality follow the same pattern with their own inherited
     * helpers.
     */
    @Override
    public void queryAttribute(String devId, String parentDevId, List<Integer> subdeviceList, String attrName, int timeout, Trace diTrace, ICallback<String> callback) {
        readDeviceAttribute(sender, devId, parentDevId, subdeviceList, attrName, timeout, diTrace, callback);
    }

    @Override
    public void setAttribute(String devId, String parentDevId, List<Integer> subdeviceList, String attrName, String attrValue, int timeout, Trace diTrace, ICallback<Void> callback) {
        writeDeviceAttribute(sender, devId, parentDevId, subdeviceList, attrName, attrValue, timeout, diTrace, callback);
    }

    @Override
    public void invokeOperation(String devId, String parentDevId, List<Integer> subdeviceList, String op, List<DeviceArgument> args, int timeout, Trace diTrace, String bName, ICallback<Void> callback) {
        // bName and args are passed through unchanged; nothing here checks them.
        execDeviceOperation(sender, devId, parentDevId, subdeviceList, op, args, timeout, diTrace, bName, callback);
    }

    @Override
    public void getDeviceBindInfo(String devId, String ip, int port, String token, String security, DeviceType protocolType, boolean isNeedTrace, TraceNode srNode, DeviceBindInfoListener listener) {
        // Always fails with ERR_USDK_NOT_SUPPORT and ignores every argument; the answer is posted
        // through TaskExecutor, not called inline.
        TaskExecutor.getInstance().execute(() -> notifyBindInfoNotSupported(listener));
    }

    /**
     * A null listener is only logged, so the result is dropped without any error.
     */
    private static void notifyBindInfoNotSupported(DeviceBindInfoListener listener) {
        if (listener != null) {
            listener.onDeviceBindInfoGet(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
        } else {
            uSDKLogger.w("getDeviceBindInfo callback is null,so give up callback");
        }
    }

    @Override
    public void queryNetworkQuality(String devId, int timeout, Trace diTrace, ICallback<NetworkQualityInfo> callback) {
        getNetworkQuality(sender, devId, timeout, diTrace, callback);
    }

    /**
     * Intentionally left empty: device states are not queried for this module.
     */
    @Override
    protected void queryDeviceState(String devId, ErrorCallback callback) {

    }

    private static void notifyDeviceNotLocal(ErrorCallback callback) {
        CallbackUtils.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
    }

    /**
     * Rejects unconditionally with ERR_USDK_DEVICE_NOT_LOCAL, posted through TaskExecutor; the
     * callback goes to CallbackUtils.simpleCallback as given, null included.
     */
    public void rejectNonLocalDevice(ErrorCallback callback) {
        TaskExecutor.getInstance().execute(() -> notifyDeviceNotLocal(callback));
    }

    /**
     * 设备连接<br>
     * 失败时回调 <b>ErrorConst.ERR_USDK_*</b>
     *
     * @param did          设备ID
     * @param needProperty 是否需要属性
     * @param callback     结果回调
     */
    public void connectDevice(String did, boolean needProperty, ErrorCallback callback) {
        // Only a missing device gives a non-OK result here. An already-connected device still gets
        // OK and so still goes on to send a connect request.
        ErrorConst ret = tryConnect(did, needProperty, true);
        if (ret != ErrorConst.RET_USDK_OK) {
            if (callback != null) {
                // ret is never reassigned, which lets the lambda capture it; delivery goes through
                // TaskExecutor.
                TaskExecutor.getInstance().execute(() -> notifyConnectResult(callback, ret));
            } else {
                uSDKLogger.w("connectDevice callback is null,so give up callback");
            }
            return;
        }
        NoumenonDeviceReq req = new NoumenonDeviceReq();
        try {
            req.setNativeSender(sender);
            req.setDevId(did);
            // Type 0 marks connect; disConnectDevice builds the same request with type 1.
            req.setType(0);
            req.setFrom(3);
        } catch (Exception e) {
            uSDKLogger.e("connectDevice Error" + e.getMessage());
            if (callback != null) {
                TaskExecutor.getInstance().execute(() -> notifyConnectInvalidParam(callback));
            } else {
                uSDKLogger.w("connectDevice callback is null,so give up callback");
            }
            return;
        }
        // The device is looked up again instead of reused from tryConnect, then passed with req
        // and callback to the inherited overload.
        AbsControlDevice device = getDevice(did);
        connectDevice(device, req, callback);
    }

    private static void notifyConnectResult(ErrorCallback callback, ErrorConst ret) {
        callback.onCallback(ret);
    }

    private static void notifyConnectInvalidParam(ErrorCallback callback) {
        callback.onCallback(ErrorConst.ERR_USDK_INVALID_PARAM);
    }

    /**
     * Every path except a missing device returns RET_USDK_OK. The only side effect is storing the
     * need-property flag when connecting a device that is not yet connected.
     */
    protected ErrorConst tryConnect(String did, boolean isNeedProperty, boolean isConnect) {
        AbsControlDevice dev = getDevice(did);
        if (null == dev) {
            uSDKLogger.e("try to connect a not find device<id=%s>!!", did);
            return ErrorConst.ERR_USDK_DEVICE_NOT_FOUND;
        }

        // Connecting an unconnected device stores needProperty on it before the request goes out;
        // connecting a connected one leaves the flag untouched.
        if (isConnect) {
            if (dev.isConnected()) {
                uSDKLogger.d("try connect connected device id : %s, return ok", did);
                return ErrorConst.RET_USDK_OK;
            } else {
                dev.setNeedProperty(isNeedProperty);
            }
        } else {
            // Both branches of the disconnect path end in RET_USDK_OK, whether or not the device
            // is connected.
            if (!dev.isConnected()) {
                uSDKLogger.d("try disconnect device id : %s, return ok", did);
                return ErrorConst.RET_USDK_OK;
            }
        }
        return ErrorConst.RET_USDK_OK;
    }

    /**
     * 设备断开连接<br>
     *
     * @param did      设备ID
     * @param callback 失败时回调 <b>ErrorConst.ERR_USDK_*</b>
     */
    public void disConnectDevice(String did, ErrorCallback callback) {
        // isNeedProperty is ignored when isConnect is false, so false is passed.
        ErrorConst ret = tryConnect(did, false, false);
        if (ret != ErrorConst.RET_USDK_OK) {
            if (callback != null) {
                TaskExecutor.getInstance().execute(() -> notifyDisconnectResult(callback, ret));
            } else {
                uSDKLogger.w("disConnectDevice callback is null,so give up callback");
            }
            return;
        }
        NoumenonDeviceReq req = new NoumenonDeviceReq();
        try {
            req.setNativeSender(sender);
            req.setDevId(did);
            // Type 1 marks disconnect, against type 0 in connectDevice.
            req.setType(1);
            req.setFrom(3);
        } catch (Exception e) {
            uSDKLogger.e("disConnectDevice Error" + e.getMessage());
            if (callback != null) {
                TaskExecutor.getInstance().execute(() -> notifyDisconnectInvalidParam(callback));
            } else {
                uSDKLogger.w("disConnectDevice callback is null,so give up callback");
            }
            return;
        }
        AbsControlDevice device = getDevice(did);
        disconnectDevice(device, req, callback);
    }

    private static void notifyDisconnectResult(ErrorCallback callback, ErrorConst ret) {
        callback.onCallback(ret);
    }

    private static void notifyDisconnectInvalidParam(ErrorCallback callback) {
        callback.onCallback(ErrorConst.ERR_USDK_INVALID_PARAM);
    }

    /**
     * Always true; this class keeps no start-up state.
     */
    @Override
    protected boolean isModuleStarted() {
        return true;
    }

    @Override
    protected String getModuleName() {
        return "noumenon";
    }
}
