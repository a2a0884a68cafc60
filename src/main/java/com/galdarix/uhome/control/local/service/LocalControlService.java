package com.galdarix.uhome.control.local.service;

import android.text.TextUtils;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.Converter;
import com.galdarix.uhome.control.base.SubDeviceIds;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceBindInfoListener;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.api.NetworkQualityInfo;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.base.device.DeviceCommandSender;
import com.galdarix.uhome.control.base.device.DeviceQueryCaller;
import com.galdarix.uhome.control.base.json.req.DeviceBindInfoReq;
import com.galdarix.uhome.control.base.json.req.DeviceConnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceDisconnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceSetGatewayReq;
import com.galdarix.uhome.control.base.json.resp.DeviceBindInfoResp;
import com.galdarix.uhome.control.local.api.IntListListener;
import com.galdarix.uhome.control.local.json.ControlBaseProtocol;
import com.galdarix.uhome.control.local.json.req.StartOTAReq;
import com.galdarix.uhome.trace.api.BindTraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.messaging.RequestSubmitter;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.List;

public class LocalControlService extends BaseControlService
        implements DeviceCommandSender, DeviceQueryCaller {

    private static final int LOCAL_ERROR_BASE = -23203;

    /**
     * There is no synchronization on this field. It is read on each sub-device add or delete, and
     * a null value drops the report with only a warning.
     */
    private IntListListener listener;

    static {
        ControlBaseProtocol.registerBLE();

    }

    private LocalControlService() {
    }

    /**
     * This returns the single lazily created instance. The holder class defers construction until
     * the first call.
     */
    public static LocalControlService getInstance() {
        return LocalControlService.Holder.INSTANCE;
    }

    /**
     * The class-holder idiom: the JVM initializes INSTANCE once and thread-safely on first access.
     */
    private static class Holder {
        private static final LocalControlService INSTANCE = new LocalControlService();
    }


    public void setListener(IntListListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleSubdeviceAdd(String parentDevId, List<Integer> subDevIdsAdd) {
        // With no listener set, added sub-devices are logged and discarded, not queued.
        if (listener != null) {
            listener.onSubdeviceAdd(parentDevId, subDevIdsAdd);
        } else {
            uSDKLogger.w("listener is null,so give up handSubdeviceAdd -%s--%s", parentDevId, subDevIdsAdd);
        }

    }

    @Override
    protected void handleSubdeviceDel(String parentDevId, List<Integer> subDevIdsRemoved) {
        // With no listener set, removed sub-devices are logged and discarded.
        if (listener != null) {
            listener.onSubdeviceDel(parentDevId, subDevIdsRemoved);
        } else {
            uSDKLogger.w("listener is null,so give up handSubdeviceAdd -%s--%s", parentDevId, subDevIdsRemoved);
        }
    }

    @Override
    public synchronized void unregisterDevice(String devId) {
        AbsControlDevice logicalDevice = getDevice(devId);
        if (logicalDevice != null) {
            // Each sub-device is marked offline and reported as removed before the parent is
            // unregistered. The parent's getSubDeviceIds() must still be readable here, which it
            // no longer is after super.unregisterDevice.
            List<String> subDeviceIds = logicalDevice.getSubDeviceIds();
            if (!CollectionUtil.isNullOrEmpty(subDeviceIds)) {
                for (String subDeviceId : subDeviceIds) {
                    AbsControlDevice subLogicalDev = getDevice(subDeviceId);
                    if (subLogicalDev != null) {
                        subLogicalDev.setStatus(DeviceStatus.STATUS_OFFLINE, 0);
                    }
                }
                // Sub-device ids are stored as strings and converted to integers before the
                // listener sees them. Listeners therefore get the same List<Integer> shape as
                // reports from the native side.
                handleSubdeviceDel(devId, CollectionUtil.convertList(subDeviceIds, (Converter<String, Integer>) source -> parseSubdeviceId(source)));
            }
            // The parent is removed only when it was found. An unknown devId does nothing, with no
            // callback and no log.
            super.unregisterDevice(devId);
        }
    }

    private static Integer parseSubdeviceId(String source) {
        return SubDeviceIds.parseSubNo(source);
    }

    /**
     * try to connect device.
     *
     * @param uplusID  device's uplusid
     * @param wifiMac  device's mac address
     * @param callback callback when event finish or exception happen.
     *                 may be next errors:
     *                 <ul>
     *                 <li>{@link ErrorConst#ERR_USDK_DEVICE_NOT_FOUND ERR_USDK_DEVICE_NOT_FOUND}</li>
     *                 </ul>
     */
    public void connectDevice(String devId, String wifiMac, String uplusID,
                              String ip4hostAddress, int port, int isSharePort, DeviceType
                                      protocolType, String securityVersion, boolean needProperty,
                              ErrorCallback callback) {
        if (!isModuleStarted()) {
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }
        AbsControlDevice device = getDevice(devId);
        if (device == null) {
            uSDKLogger.e("try to connect a not find device<id=%s>!!", devId);
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }
        // This is checked before the request is built, because protocolType.name() below would
        // throw on null.
        if (protocolType == null) {
            uSDKLogger.e("try to connect device<id=%s> with null protocolType !!", devId);
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_INTERNAL);
            return;
        }
        // The needProperty flag is stored on the device before the request goes out.
        device.setNeedProperty(needProperty);

        String token = ServiceConfig.getInstance().getToken();
        // A missing token is sent as an empty string, so the request field is never null.
        if (token == null) token = "";

        uSDKLogger.d("LocalControlService tryConnectDevice(%s,%s,%s,%d,%s).", devId, uplusID, ip4hostAddress, port, protocolType);
        DeviceConnectReq command = new DeviceConnectReq();
        command.setModule(getModuleName());
        command.setDevId(devId);
        command.setMacAddress(wifiMac);
        command.setBleDevId("");
        command.setIp(ip4hostAddress);
        command.setPort(port);
        command.setDeviceType(0);
        command.setUplusId(uplusID);
        command.setProtocol(protocolType.name());
        command.setToken(token);
        // A null securityVersion is sent as "" rather than the text "null".
        command.setSecurityVersion(securityVersion == null ? "" : securityVersion);
        command.setSharedPort(isSharePort);
        command.setNativeSender(nativeSender);
        // The built connect request, the device and the callback are handed on together.
        connectDevice(device, command, callback);
    }

    /**
     * try to disconnect device.
     *
     * @param wifiMac  device's mac address
     * @param callback callback when event finish or exception happen.
     *                 may be next errors:
     *                 <ul>
     *                 <li>{@link ErrorConst#ERR_USDK_DEVICE_NOT_FOUND ERR_USDK_DEVICE_NOT_FOUND}</li>
     *                 </ul>
     */
    public void disconnectDevice(String devId, String wifiMac, ErrorCallback callback) {
        AbsControlDevice device = getDevice(devId);
        if (device == null) {
            uSDKLogger.e("disconnect a not find device<id=%s>!!", devId);
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
        } else if (!isModuleStarted()) {
            device.setConnected(false);
            CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
        } else {
            uSDKLogger.d("LocalControlService disConnectDevice(%s)", devId);
            DeviceDisconnectReq command = new DeviceDisconnectReq();
            command.setModule(getModuleName());
            command.setDevId(devId);
            command.setNativeSender(nativeSender);
            // The disconnect request is handed on with the device and callback. wifiMac is not
            // used by this method.
            disconnectDevice(device, command, callback);
        }
    }

    /**
     * try query attribute value from device.
     *
     * @param lanDeviceIDs   sub-devices to be read.
     * @param command        name of the attribute to be read
     * @param timeout        max milliseconds to wait
     * @param originCallback callback when event finish or exception happen.
     */
    @Override
    public void queryAttribute(String uplusId, String productId, List<Integer> lanDeviceIDs, String command, int timeout, Trace trace
            , ICallback<String> originCallback) {
        readDeviceAttribute(nativeSender, uplusId, productId, lanDeviceIDs, command, timeout, trace, originCallback);
    }


    /**
     * try execute attribute command to device.
     *
     * @param lanDeviceIDs   sub-devices to be written.
     * @param command        name of the attribute to be written
     * @param timeout        max milliseconds to wait
     * @param originCallback callback when event finish or exception happen.
     */
    @Override
    public void setAttribute(String uplusId, String productId, List<Integer> lanDeviceIDs, String command, String value, int timeout, Trace trace,
                             ICallback<Void> originCallback) {
        writeDeviceAttribute(nativeSender, uplusId, productId, lanDeviceIDs, command, value, timeout, trace, originCallback);
    }

    /**
     * try execute operation command to device.
     *
     * @param lanDeviceIDs   sub-devices to be operated.
     * @param command        specified device operation's name
     * @param operationArgs  operation arguments
     * @param timeout        max milliseconds to wait
     * @param originCallback callback when event finish or exception happen.
     */
    @Override
    public void invokeOperation(String uplusId, String productId, List<Integer> lanDeviceIDs, String command, List<DeviceArgument> operationArgs, int timeout, Trace trace
            , String operationName, ICallback<Void> originCallback) {
        execDeviceOperation(nativeSender, uplusId, productId, lanDeviceIDs, command, operationArgs, timeout, trace, operationName, originCallback);
    }

    @Override
    protected void queryDeviceState(String deviceId, ErrorCallback callback) {

    }

    @Override
    public int getChannelType() {
        // Identifies this service's channel as 2 to the shared control code.
        return 2;
    }

    @Override
    protected boolean isModuleStarted() {
        return true;
    }

    @Override
    protected String getModuleName() {
        // Every request built here carries "local" as its module.
        return "local";
    }

    @Override
    protected int getUnknownErrorCode() {
        // This code is returned when an error cannot be mapped. Its value is -23203.
        return LOCAL_ERROR_BASE;
    }

    /**
     * try to set gateway and port for a device.
     *
     * @param maindevID             device's deviceId
     * @param uplusID               device's uplusId
     * @param port                  device's port
     * @param gateway               gateway to be set
     * @param gatewayport           gateway port to be set
     * @param callback              callback when event finish or exception happen.
     *                              may be one of next errors:
     *                              <ul>
     *                              <li>{@link ErrorConst#ERR_USDK_INVALID_PARAM ERR_USDK_INVALID_PARAM}</li>
     *                              <li>{@link ErrorConst#ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN}</li>
     *                              </ul>
     */
    @Override
    public void setDeviceGatewayAndPort(String maindevID, String uplusID, String ip4hostaddress, int port, String gateway, int gatewayport, String token, String security, DeviceType protocolType,
                                        ErrorCallback callback) {

        if (!isModuleStarted()) {
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }
        // The gateway must have 1 to 64 characters. A null or empty value, or a 65-character one,
        // is rejected before any request is built.
        if (gateway == null || gateway.length() <= 0 || gateway.length() > 64) {
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }
        // A security version without a token cannot be sent. A missing security version with a
        // missing token passes, and the token then goes out as "".
        if (!TextUtils.isEmpty(security) && TextUtils.isEmpty(token)) {
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN);
            return;
        }

        final DeviceSetGatewayReq command = new DeviceSetGatewayReq();
        try {
            command.setNativeSender(nativeSender);
            command.setModule(getModuleName());
            command.setDevId(maindevID);
            command.setUplusId(uplusID);
            command.setIp4hostaddress(ip4hostaddress);
            command.setPort(port);
            command.setGateway(gateway);
            command.setGatewayport(gatewayport);
            command.setToken(token == null ? "" : token);
            command.setSecurity(security);
            command.setProtocol(protocolType == null ? "" : protocolType.name());
            // The callback is invoked from the response handler, and errNo is mapped to an
            // ErrorConst.
            RequestSubmitter.getInstance().send(command, resp -> onSetGatewayResult(callback, resp));
        } catch (IllegalArgumentException e) {
            uSDKLogger.e("trySetDeviceGatewayAndPort error:" + e.getMessage());
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
        }
    }

    private static void onSetGatewayResult(ErrorCallback callback, BasicResp resp) {
        // Null callbacks are passed straight to CallbackUtils.simpleCallback.
        CallbackUtils.simpleCallback(callback, ErrorConst.getErrorConstById(resp.getErrNo()));
    }


    /**
     * get device bind information.
     *
     * @param callback        receives the result and, on success, the bind information.
     *                        <p>All errors except {@link ErrorConst#RET_USDK_OK RET_USDK_OK}describe the following:
     *                        <ul>
     *                        <li>{@link ErrorConst#ERR_USDK_NOT_SUPPORT ERR_USDK_NOT_SUPPORT}</li>
     *                        <li>{@link ErrorConst#ERR_USDK_INVALID_PARAM ERR_USDK_INVALID_PARAM}</li>
     *                        </ul>
     */
    @Override
    public void getDeviceBindInfo(String devId, String ip, int port, String token, String securityVer, DeviceType
            protocolType, boolean isNeedTrace, TraceNode srTrace, DeviceBindInfoListener callback) {
        if (!isModuleStarted()) {
            // Every early failure is delivered on TaskExecutor rather than inline. The callback
            // therefore always runs off the caller's thread, as a real response would.
            TaskExecutor.getInstance().execute(() -> {
                if (callback != null) {
                    callback.onDeviceBindInfoGet(ErrorConst.ERR_MODULE_UNSTARTED, null);
                }
            });
            return;
        }
        AbsControlDevice device = getDevice(devId);
        if (device == null) {
            TaskExecutor.getInstance().execute(() -> {
                if (callback != null) {
                    callback.onDeviceBindInfoGet(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND, null);
                }
            });
            return;
        }
        if (TextUtils.isEmpty(ip)) {
            TaskExecutor.getInstance().execute(() -> {
                if (callback != null) {
                    callback.onDeviceBindInfoGet(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
                }
            });
            return;
        }
        // The token must hold 1 to 32 characters. Null, empty or a 33-character token fails with
        // ERR_USDK_INVALID_PARAM.
        if (TextUtils.isEmpty(token) || token.length() > 32) {
            TaskExecutor.getInstance().execute(() -> {
                if (callback != null) {
                    callback.onDeviceBindInfoGet(ErrorConst.ERR_USDK_INVALID_PARAM, null);
                }
            });
            return;
        }

        final DeviceBindInfoReq cmd = new DeviceBindInfoReq();
        try {
            cmd.setNativeSender(nativeSender);
            cmd.setDevId(devId);
            cmd.setIp4hostAddress(ip);
            cmd.setPort(port);
            cmd.setToken(token);
            cmd.setSecurity(securityVer);
            // Whether the port is shared is taken from the registered device, not from a
            // parameter, so the device must already be registered, as checked above.
            cmd.setIsSharePort(device.getSharedPort());
            cmd.setProtocol(protocolType == null ? "" : protocolType.name());

            TraceNode csTrace = null;
            // A trace node is built only when isNeedTrace is set. Otherwise finalCsTrace stays
            // null and no trace is written in onBindResponse.
            if (isNeedTrace) {
                csTrace = BindTraceFactory.getInstance().buildDeviceBindInfoStart(devId, device.getSecurityVersion(), srTrace);
            }
            // This is an effectively final copy so the lambda can capture it. csTrace itself is
            // reassigned above.
            TraceNode finalCsTrace = csTrace;
            RequestSubmitter.getInstance().send(cmd, resp -> onBindResponse(isNeedTrace, devId, device, finalCsTrace, callback, resp));
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(() -> {
                if (callback != null) {
                    callback.onDeviceBindInfoGet(ErrorConst.ERR_USDK_INVALID_PARAM, null);
                }
            });
        }
    }

    /**
     * This runs when the native response arrives. The error code is translated with
     * getErrorConstById, and info stays null unless errNo equals RET_USDK_OK's id.
     */
    private static void onBindResponse(boolean isNeedTrace, String uplusID, AbsControlDevice device, TraceNode finalCsTrace, DeviceBindInfoListener callback, BasicResp resp) {
        ErrorConst errorConst = ErrorConst.getErrorConstById(resp.getErrNo());
        String info = null;
        if (ErrorConst.RET_USDK_OK.getErrorId() == resp.getErrNo()) {
            // The cast relies on a successful response to a DeviceBindInfoReq being a
            // DeviceBindInfoResp.
            DeviceBindInfoResp bindInfoResp = (DeviceBindInfoResp) resp;
            info = bindInfoResp.getInfo();
        }
        if (isNeedTrace) {
            BindTraceFactory.getInstance().buildDeviceBindInfoFailure(resp.getErrNo(), uplusID, device.getSecurityVersion(), finalCsTrace);
        }
        String finalInfo = info;
        // Delivery is moved onto TaskExecutor, and a null callback is skipped, so callers may pass
        // null.
        TaskExecutor.getInstance().execute(() -> {
            if (callback != null) {
                callback.onDeviceBindInfoGet(errorConst, finalInfo);
            }
        });
    }


    /**
     * try to query device's network quality.
     *
     * @param timeout        max milliseconds to wait
     * @param originCallback callback when event finish or exception happen.
     */
    @Override
    public void queryNetworkQuality(String deviceId, int timeout, Trace trace, ICallback<NetworkQualityInfo> originCallback) {
        getNetworkQuality(nativeSender, deviceId, timeout, trace, originCallback);
    }

    /**
     * start OTA for assigned device.
     *
     * @param otaFile  整包路径
     * @param ip       设置目标ip
     * @param port     设置目标端口
     * @param callback callback when event finish or exception happen.
     */

    public void startOta(String devId, String otaFile, String ip, int port, String securityVersion, ErrorCallback callback) {
        final StartOTAReq request = new StartOTAReq();

        request.setModule(getModuleName());
        request.setDevId(devId);
        // The OTA request is given Integer.MAX_VALUE as its timeout, and the same value is passed
        // to send. The request is therefore never cut short by a timeout of ordinary length.
        request.setTimeout(Integer.MAX_VALUE);

        request.setOtaFilePath(otaFile);
        request.setIp(ip);
        request.setPort(port);
        // A null security version is sent as "", as it is in connectDevice.
        request.setSecurityVersion(securityVersion == null ? "" : securityVersion);
        request.setNativeSender(nativeSender);
        RequestSubmitter.getInstance().send(request, request.getTimeout(), resp -> onStartOtaResult(callback, resp));
    }

    /**
     * The result is reported only when a callback is given. The response's errNo is mapped to an
     * ErrorConst with getErrorConstById.
     */
    private static void onStartOtaResult(ErrorCallback callback, BasicResp resp) {
        if (callback != null) {
            ErrorConst code = ErrorConst.getErrorConstById(resp.getErrNo());
            callback.onCallback(code);
        }
    }

}
