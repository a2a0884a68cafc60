package com.galdarix.uhome.control.noumenon.device;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceBindInfoListener;
import com.galdarix.uhome.control.base.api.NetworkQualityInfo;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.noumenon.service.NoumenonDeviceControl;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.callback.SafeCallback;

import java.util.List;

/**
 * Device whose every operation is delegated to NoumenonDeviceControl. It does not talk to the
 * device itself.
 */
public class NoumenonDevice extends AbsControlDevice {

    private NoumenonDeviceControl service;

    public NoumenonDevice(String devId, String uplusId, String parentId) {
        super(devId, uplusId, parentId);
        uSDKLogger.d("NoumenonDevice create %s-%s-%s", devId, uplusId, parentId);
        // The service must be set before registerDevice, because the very next line
        // dereferences it.
        this.service = NoumenonDeviceControl.getInstance();
        this.service.registerDevice(devId, this);
        // Runs last in the constructor, after the service has registered this device.
        this.attachSubDevices();
    }

    /**
     * Delegates to the service's disConnectDevice with the caller's callback.
     */
    @Override
    public void doDisconnect(ErrorCallback callback) {
        uSDKLogger.d("NoumenonDevice<%s>　disConnect ...", getDevId());
        service.disConnectDevice(getDevId(), callback);
    }

    /**
     * needProperty is passed through unchanged to connectDevice.
     */
    @Override
    public void doConnect(boolean needProperty, ErrorCallback callback) {
        uSDKLogger.d("NoumenonDevice<%s>　connect ...", getDevId());
        service.connectDevice(getDevId(), needProperty, callback);
    }

    /**
     * Disconnects first; unregisterAfterDisconnect runs when the disconnect completes. It is
     * wrapped in SafeCallback before being handed over.
     */
    @Override
    public void destroyDevice() {
        this.doDisconnect(new SafeCallback(this::unregisterAfterDisconnect));
    }

    /**
     * Unregisters the device from the service whatever errorConst is. A non-OK result is only
     * logged.
     */
    private void unregisterAfterDisconnect(final ErrorConst errorConst) {
        if (ErrorConst.RET_USDK_OK != errorConst) {
            uSDKLogger.e("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!", getDevId(),
                    errorConst.getErrorId());
        }
        service.unregisterDevice(getDevId());
    }

    /**
     * Does nothing, not even calling the callback, so callers must not wait on it.
     */
    @Override
    public void doGetDeviceState(ErrorCallback callback) {
        uSDKLogger.d("NoumenonDevice is not support");
    }

    @Override
    public BaseControlService getControlService() {
        return service;
    }

    /**
     * Get a device's attribute
     *
     * @param name        attribute name
     * @param timeout     get attribute timeout
     * @param traceNode   traceNode
     * @param deviceCallback  device callback
     */
    @Override
    public void doGetProperty(String name,
                              int timeout,
                              Trace traceNode,
                              ICallback<String> deviceCallback) {

        uSDKLogger.d("NoumenonDevice<%s>　readAttribute <%s>...", getDevId(), name);

        service.queryAttribute(getDevId(), getParentDevId(), getSubDeviceNos(), name, timeout, traceNode, deviceCallback);
    }

    /**
     * Write a device's attribute.
     *
     * @param name            attribute name
     * @param newValue        new value of attribute
     * @param timeout         set attribute timeout
     * @param traceNode       one node of trace
     * @param deviceCallback  device callback
     */
    @Override
    public void doSetProperty(String name,
                              String newValue,
                              int timeout,
                              Trace traceNode,
                              ICallback<Void> deviceCallback) {

        uSDKLogger.d("NoumenonDevice<%s>　writeAttribute <%s> ", getDevId(), name);

        service.setAttribute(getDevId(), getParentDevId(), getSubDeviceNos(), name, newValue, timeout, traceNode, deviceCallback);
    }

    /**
     * Execute an operation on a device.
     *
     * @param operateId       command name
     * @param args            command arguments
     * @param timeout         set time out
     * @param traceNode       one node of trace
     * @param binary          binary content
     * @param deviceCallback  device callback
     */
    @Override
    public void doSendCommand(String operateId,
                              List<DeviceArgument> args,
                              int timeout,
                              Trace traceNode,
                              String binary,
                              ICallback<Void> deviceCallback) {

        uSDKLogger.d("NoumenonDevice<%s> execDeviceOperation <%s> args <%s> ", getDevId(), operateId, args);

        service.invokeOperation(getDevId(), getParentDevId(), getSubDeviceNos(),
                operateId, args, timeout, traceNode, binary, deviceCallback);
    }

    /**
     * Request the bind info of this device.
     */
    @Override
    public void getDeviceBindInfo(final String userAuthToken,
                                  boolean ex,
                                  TraceNode traceNode,
                                  DeviceBindInfoListener tokenResultListener) {
        service.getDeviceBindInfo(getDevId(), null, 0, userAuthToken, getSecurityVersionName(), null, ex, traceNode, tokenResultListener);
    }

    /**
     * Always handed to rejectNonLocalDevice. The gateway, port and token arguments are ignored.
     */
    @Override
    public void setDeviceGatewayAndPort(String gateway,
                                        int port,
                                        String token,
                                        ErrorCallback localBindInfoCallback) {
        service.rejectNonLocalDevice(localBindInfoCallback);
    }

    /**
     * request network quality info of {@link #getDevId()}.
     *
     * @param timeout             for this request
     * @param traceNode           one node of trace
     * @param systemInfoCallback  system callback
     */
    @Override
    public void getNetworkQuality(final int timeout, Trace traceNode, final ICallback<NetworkQualityInfo> systemInfoCallback) {
        service.queryNetworkQuality(getDevId(), timeout, traceNode, systemInfoCallback);
    }

    @Override
    public String toString() {
        return "NoumenonDevice{" + super.toString() +
                "mControlService=" + service +
                '}';
    }
}
