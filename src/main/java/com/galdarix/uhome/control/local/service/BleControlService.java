/*
 * Provides device control over Bluetooth Low Energy on top of the shared control-service base,
 * tagging every request with the module name "ble". Connect and disconnect look up the device,
 * build request objects and pass them to the inherited connectDevice and disconnectDevice.
 * Attribute reads and writes and operations forward to base-class helpers together with
 * nativeSender. History fetch and cancel check module, ID and device state in that order, then
 * send a request through MessageCommunication with a timeout of 15 and map the reply to success or
 * failure. Bind info and network quality are answered as not supported.
 */
package com.galdarix.uhome.control.local.service;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceBindInfoListener;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.api.NetworkQualityInfo;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.base.json.req.DeviceConnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceDisconnectReq;
import com.galdarix.uhome.control.local.json.ControlBaseProtocol;
import com.galdarix.uhome.control.local.json.req.CancelGetBleHistoryReq;
import com.galdarix.uhome.control.local.json.req.GetBleHistoryReq;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtil;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.utils.RespConverter;

import java.util.List;

public class BleControlService extends BaseControlService {

    /**
     * The JVM initializes this nested holder on first access, and that initialization is
     * thread-safe, so getInstance needs no locking.
     */
    private static class SingletonHolder {
        private static final BleControlService INSTANCE = new BleControlService();
    }

    /**
     * Returns the lazily created singleton instance.
     */
    public static BleControlService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The constructor is public, so every new instance, not only the singleton, calls
     * ControlBaseProtocol.registerBLE.
     */
    public BleControlService() {
        ControlBaseProtocol.registerBLE();
    }

    /**
     * Validates its inputs and builds a connect request, then passes it to connectDevice.
     */
    public void connectDevice(String devId, String bleDevId, String uplusId, DeviceType protocol, String securityVer, boolean isNeedProperty, final ErrorCallback callBack){
        //check module state
        if(!isModuleStarted()){
            // isModuleStarted in this class is fixed at true, so this branch only matters if a
            // subclass overrides it.
            CallbackUtils.simpleCallback(callBack, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }

        AbsControlDevice controlDevice = getDevice(devId);
        if(controlDevice == null){
            uSDKLogger.e("connect a not find device<id=%s>!!", devId);
            CallbackUtils.simpleCallback(callBack, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        // This is checked before the request is built because protocol.name() below would
        // otherwise throw NullPointerException.
        if(protocol == null){
            uSDKLogger.e("try to connect device<id=%s> with null protocolType !!", devId);
            CallbackUtils.simpleCallback(callBack, ErrorConst.ERR_INTERNAL);
            return;
        }

        // The flag is stored on the device before the request is sent, so it stays set even if the
        // connect later fails.
        controlDevice.setNeedProperty(isNeedProperty);
        String token = ServiceConfig.getInstance().getToken();
        // A missing token is sent as an empty string rather than null.
        if(token == null){
            token = "";
        }

        uSDKLogger.d("LocalBLEControlService connectDevice(%s,%s,%s).", devId, uplusId, bleDevId);

        DeviceConnectReq connectReq = new DeviceConnectReq();
        connectReq.setModule(getModuleName());
        connectReq.setDevId(devId);
        // This path sets the MAC, IP and ports to empty strings or zero; the device is addressed
        // by devId and bleDevId.
        connectReq.setMacAddress("");
        connectReq.setBleDevId(bleDevId);
        connectReq.setIp("");
        connectReq.setPort(0);
        // The device type is 1 when getAccessoryWifi() returns 1 and 2 for any other value.
        connectReq.setDeviceType(controlDevice.getAccessoryWifi() == 1 ? 1 : 2);
        connectReq.setUplusId(uplusId);
        connectReq.setProtocol(protocol.name());
        connectReq.setToken(token);
        connectReq.setSecurityVersion(""+securityVer);
        connectReq.setSharedPort(0);
        connectReq.setNativeSender(nativeSender);
        // This calls the inherited three-argument connectDevice with the connect request.
        connectDevice(controlDevice, connectReq, callBack);
    }

    /**
     * Builds a disconnect request and passes it to the inherited disconnectDevice along with the
     * device.
     */
    public void disconnectDevice(String devId, final ErrorCallback callBack) {
        // The lookup runs before the module check, so an unknown ID reports not-found even when
        // the module is stopped.
        AbsControlDevice controlDevice = getDevice(devId);
        if (controlDevice == null) {
            uSDKLogger.e("disconnect a not find device<id=%s>!!", devId);
            CallbackUtils.simpleCallback(callBack, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        // When the module is not started, the device is only marked disconnected locally and OK is
        // reported without sending a native request.
        if(!isModuleStarted()){
            controlDevice.setConnected(false);
            CallbackUtils.simpleCallback(callBack, ErrorConst.RET_USDK_OK);
            return;
        }

        uSDKLogger.d("LocalControlService disConnectDevice(%s)", devId);

        DeviceDisconnectReq disconnectReq = new DeviceDisconnectReq();
        disconnectReq.setModule(getModuleName());
        disconnectReq.setDevId(devId);
        disconnectReq.setNativeSender(nativeSender);
        disconnectDevice(controlDevice, disconnectReq, callBack);
    }

    @Override
    public void queryAttribute(String devId, String parentDevId, List<Integer> subdeviceList, String attrName, int timeout, Trace diTrace, ICallback<String> callback) {
        // These three overrides only forward to base-class helpers, adding this service's
        // nativeSender; none of them checks module or device state itself.
        readDeviceAttribute(nativeSender, devId, parentDevId, subdeviceList, attrName, timeout, diTrace, callback);
    }

    @Override
    public void setAttribute(String devId, String parentDevId, List<Integer> subdeviceList, String attrName, String attrValue, int timeout, final Trace diTrace, final ICallback<Void> callback) {
        writeDeviceAttribute(nativeSender, devId, parentDevId, subdeviceList, attrName, attrValue, timeout, diTrace, callback);
    }

    @Override
    public void invokeOperation(String devId, String parentDevId, List<Integer> subdeviceList, String op, List<DeviceArgument> args, int timeout,
                                 final Trace diTrace, final String bName, final ICallback<Void> callback) {
        execDeviceOperation(nativeSender, devId, parentDevId, subdeviceList, op, args, timeout, diTrace, bName, callback);
    }

    @Override
    protected void queryDeviceState(String devId, ErrorCallback callback) {
    }

    @Override
    protected uSDKError checkDeviceState(AbsControlDevice device) {

        // A null device, as when getDevice finds nothing for the history calls, gives ERR_INTERNAL
        // rather than not-found.
        if (device == null) {
            return ErrorConst.ERR_INTERNAL.toError();
        }

        // Both READY and CONNECTED count as usable; any other status gives not-connected.
        if (device.getStatus() != DeviceStatus.STATUS_READY && device.getStatus() != DeviceStatus.STATUS_CONNECTED) {
            return ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError();
        }

        return ErrorConst.RET_USDK_OK.toError();
    }

    @Override
    protected boolean isModuleStarted() {
        return true;
    }

    @Override
    public int getChannelType() {
        return 5;
    }

    @Override
    public void getDeviceBindInfo(final String devId, String ip, int port, String token, String security,
                                  DeviceType protocolType, boolean isNeedTrace, TraceNode srNode, final DeviceBindInfoListener callback) {
        //没有binding service功能，返回ERR_USDK_NOT_SUPPORT
        TaskExecutor.getInstance().execute(() -> replyBindInfoNotSupported(callback));
    }

    /**
     * Replies ERR_USDK_NOT_SUPPORT with null bind info. getDeviceBindInfo ignores all its other
     * arguments and submits this call to TaskExecutor instead of calling it inline. A null
     * listener is only logged.
     */
    private static void replyBindInfoNotSupported(final DeviceBindInfoListener responder) {
        if(responder != null) {
            responder.onDeviceBindInfoGet(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
        }else{
            uSDKLogger.w("getDeviceBindInfo callback is null,so give up callback");
        }
    }


    /***
     * 取消获取BLE历史数据
     */
    public void cancelBleHistory(String devId, final ICallback<Void> callback){
        //check module state
        if(!isModuleStarted()){
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        if(TextUtils.isEmpty(devId)){
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // getDevice may return null for an unknown ID, which checkDeviceState turns into
        // ERR_INTERNAL. The request is therefore sent only for a READY or CONNECTED device.
        uSDKError devState = checkDeviceState(getDevice(devId));
        if (!devState.sameAs(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.failureCallback(callback, devState);
            return;
        }

        CancelGetBleHistoryReq req = new CancelGetBleHistoryReq();
        req.setNativeSender(nativeSender);
        req.setDevId(devId);
        req.setModule(getModuleName());
        // The request carries an empty trace ID and the same timeout value of 15 that is passed to
        // sendRequest.
        req.setTraceId("");
        req.setTimeout(15);

        MessageCommunication.getInstance().sendRequest(req, 15, (
                resp) -> handleCancelBleHistoryResult(callback, resp));
    }

    /**
     * RespConverter.toError maps the response to an error. Only a result equal to RET_USDK_OK
     * counts as success, which is reported with a null Void value; anything else goes to the
     * failure callback unchanged.
     */
    private static void handleCancelBleHistoryResult(final ICallback callback, BasicResp basicResp) {

        uSDKError error = RespConverter.toError(basicResp);
        if (error.sameAs(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.successCallback(callback, (Void) null);
        } else {
            CallbackUtils.failureCallback(callback, error);
        }
    }

    /**
     * 获取BLE历史数据
     */
    public void getBleHistory(String devId, final ICallback<Void> callback){
        //check module state
        if(!isModuleStarted()){
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        if(TextUtils.isEmpty(devId)){
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // Uses the same check order as cancelBleHistory: module state, then empty ID, then device
        // state.
        uSDKError devState = checkDeviceState(getDevice(devId));
        if (!devState.sameAs(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.failureCallback(callback, devState);
            return;
        }

        GetBleHistoryReq req = new GetBleHistoryReq();
        req.setNativeSender(nativeSender);
        req.setModule(getModuleName());
        req.setDevId(devId);
        req.setTraceId("");
        req.setTimeout(15);

        // The callback is ICallback<Void>, so this call reports only success or an error to its
        // caller.
        MessageCommunication.getInstance().sendRequest(req, 15, (
                resp) -> handleGetBleHistoryResult(callback, resp));

    }


    /**
     * Handles the get-history response in the same way as the cancel handler.
     */
    private static void handleGetBleHistoryResult(final ICallback callback, BasicResp resp) {
        uSDKError error = RespConverter.toError(resp);
        if (error.sameAs(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.successCallback(callback, (Void) null);
        } else {
            CallbackUtils.failureCallback(callback, error);
        }
    }

    @Override
    protected String getModuleName() {
        return "ble";
    }

    @Override
    public String getNetworkType() {
        String networkType;
        // BluetoothUtil is read at each call, so the value follows the current Bluetooth state:
        // "3" when enabled, "0" otherwise.
        if (BluetoothUtil.isBluetoothEnabled()) {
            networkType = "3";
        } else {
            networkType = "0";
        }
        return networkType;
    }

    @Override
    public void queryNetworkQuality(String devId, int timeout, Trace diTrace, ICallback<NetworkQualityInfo> callback) {
        // Fails at once, on the calling thread, with ERR_USDK_NOT_SUPPORT; devId, timeout and
        // trace are not used.
        CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_NOT_SUPPORT.toError());
    }
}
