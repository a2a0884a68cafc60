/*
 * Represents a locally networked device and forwards control, bind info, gateway, network quality
 * and OTA requests to the shared LocalControlService singleton, identifying the device by id, MAC,
 * IP and ports. A device with a null parent id owns the connection, while a sub device only tracks
 * a connected flag, inherits its parent's status at creation and is pinged itself when properties
 * are needed. Going offline cascades to the registered sub devices through setStatus. Teardown
 * disconnects first and unregisters inside the disconnect callback. The TCP port for bind and
 * gateway calls is derived from protocol type, security version and software type.
 */
package com.galdarix.uhome.control.local.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceBindInfoListener;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.api.NetworkQualityInfo;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.local.service.LocalControlService;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.DevProtocolType;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.callback.SafeCallback;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.utils.DirectoryProvider;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.io.File;
import java.util.List;

/**
 * 本地设备
 *
 * <p>Package com.galdarix.uhome.control.local.api</p>
 */

public class LocalDevice extends AbsControlDevice {
    /**
     * Assigned in the constructor, but getControlService fetches the singleton again whenever it
     * is still null.
     */
    private LocalControlService localManager;

    /**
     * Registration comes before attachSubDevices and status inheritance; a non-empty parent id
     * copies the parent's status, so the parent must already be registered with the service to be
     * found.
     */
    public LocalDevice(String devId, String uplusId, String parentDevId) {
        super(devId, uplusId, parentDevId);

        uSDKLogger.d("LocalDevice create %s-%s-%s", devId, uplusId, parentDevId);

        localManager = LocalControlService.getInstance();
        localManager.registerDevice(devId, this);

        attachSubDevices();

        if (!TextUtils.isEmpty(parentDevId)) {
            inheritParentStatus(parentDevId);
        }
    }

    /**
     * The parent's READY becomes CONNECTED for the sub device and any other status is copied as
     * is, both with reason 0; a missing parent is only logged and the status is left unchanged.
     */
    private void inheritParentStatus(String parentDevId) {
        if (!TextUtils.isEmpty(parentDevId)) {
            AbsControlDevice master = localManager.getDevice(parentDevId);
            if (master == null) {
                uSDKLogger.e("sub device try to get main device but fail!!!");
            } else {
                if (master.getStatus() == DeviceStatus.STATUS_READY) {
                    setStatus(DeviceStatus.STATUS_CONNECTED, 0);
                } else {
                    setStatus(master.getStatus(), 0);
                }
            }
        }
    }

    @Override
    public void setStatus(DeviceStatus status, int reason) {
        // Only OFFLINE cascades: each sub device id is resolved through getControlService and set
        // offline with the same reason, and a sub device that is itself a LocalDevice passes it
        // further down; unknown ids are logged and skipped.
        super.setStatus(status, reason);
        if (status == DeviceStatus.STATUS_OFFLINE) {
            List<String> subDevices = getSubDeviceIds();
            if (!CollectionUtil.isNullOrEmpty(subDevices)) {
                for (String subId : subDevices) {
                    AbsControlDevice dev = getControlService().getDevice(subId);
                    if (dev != null) {
                        dev.setStatus(status, reason);
                    } else {
                        uSDKLogger.e("setDeviceStatus not found subdevice - <%s>", subId);
                    }
                }
            }
        }
    }

    @Override
    public void destroyDevice() {
        // 先断开连接，再注销设备
        SafeCallback callback = new SafeCallback(this::unregisterAfterDisconnect);
        doDisconnect(callback);
    }

    /**
     * Runs as the disconnect callback; a failed disconnect is logged and the device is
     * unregistered anyway.
     */
    private void unregisterAfterDisconnect(ErrorConst code) {
        if (code != ErrorConst.RET_USDK_OK) {
            uSDKLogger.i("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!", getDevId(), code.getErrorId());
        }
        localManager.unregisterDevice(getDevId());
    }

    @Override
    public void doConnect(boolean needProperty, ErrorCallback callback) {
        // Standalone devices connect through the service with MAC, IP, port, shared port and
        // protocol.
        if (getParentDevId() == null) {
            uSDKLogger.d("LocalDevice<%s>-<%s>　connect ...", getDevId(), getUplusId());
            localManager.connectDevice(getDevId(), getMac(), getUplusId(), getIp(), getPort(), getSharedPort(), getProtocol(),
                    getSecurityVersionName(), needProperty, callback);
        } else {
            if (isConnected()) {
                CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            } else {
                // A sub device connected without needProperty drops from READY back to CONNECTED,
                // and with needProperty it pings itself through the service. Example: needProperty
                // false and status READY give CONNECTED, then the flag is set and success is
                // reported.
                setNeedProperty(needProperty);
                if (!needProperty && getStatus() == DeviceStatus.STATUS_READY) {
                    setStatus(DeviceStatus.STATUS_CONNECTED, 0);
                }

                setConnected(true);

                if (needProperty) {
                    localManager.pingDevice(this);
                }
                CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            }
        }
    }


    /**
     * A sub device only clears its connected flag and reports success.
     */
    @Override
    public void doDisconnect(ErrorCallback callback) {
        if (getParentDevId() == null) {
            uSDKLogger.d("LocalDevice<%s>　disConnect ...", getDevId());
            localManager.disconnectDevice(getDevId(), getMac(), callback);
        } else {
            setConnected(false);
            CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
        }
    }

    @Override
    public BaseControlService getControlService() {
        // The null check covers calls that arrive before the constructor has assigned
        // localManager.
        if (localManager == null) {
            localManager = LocalControlService.getInstance();
        }

        return localManager;
    }

    @Override
    public void doGetProperty(String attrName, int timeout, Trace traceInfo, ICallback<String> callback) {
        uSDKLogger.d("LocalDevice<%s>　readAttribute <%s>...", getDevId(), attrName);
        // Forwards the parent id and sub device numbers with the device id; writes and commands
        // pass the same three values.
        localManager.queryAttribute(getDevId(), getParentDevId(), getSubDeviceNos(), attrName, timeout, traceInfo, callback);
    }

    @Override
    public void doSetProperty(String attrName, String attrValue, int timeout, Trace traceInfo, ICallback<Void> callback) {
        uSDKLogger.d("LocalDevice<%s>　writeAttribute <%s> ", getDevId(), attrName);
        localManager.setAttribute(getDevId(), getParentDevId(), getSubDeviceNos(), attrName, attrValue, timeout, traceInfo, callback);
    }

    @Override
    public void doSendCommand(String serviceId, List<DeviceArgument> args, int timeout, Trace traceInfo, String extId, ICallback<Void> callback) {
        uSDKLogger.d("LocalDevice<%s> execDeviceOperation <%s> args <%s> ", getDevId(), serviceId, args);
        localManager.invokeOperation(getDevId(), getParentDevId(), getSubDeviceNos(), serviceId, args, timeout, traceInfo, extId, callback);
    }

    @Override
    public void getDeviceBindInfo(String vendorId, boolean snEncrypt, TraceNode node,
                                     DeviceBindInfoListener callback) {
        // A sub device is always queried as UWT_DEV whatever its own protocol, with the port taken
        // from resolvePort.
        DeviceType type = getProtocol();
        if (getParentDevId() != null) {
            type = DeviceType.UWT_DEV;
        }
        localManager.getDeviceBindInfo(getDevId(), getIp(), resolvePort(),
                vendorId, getSecurityVersionName(), type, snEncrypt, node, callback);
    }

    @Override
    public void setDeviceGatewayAndPort(String gateway, int port, String token, ErrorCallback callback) {
        // The device is reached at its IP and resolved port; the gateway, port and token arguments
        // are passed on beside them.
        localManager.setDeviceGatewayAndPort(getDevId(), getUplusId(), getIp(), resolveGatewayPort(),
                gateway, port, token, getSecurityVersionName(), getProtocol(), callback);
    }

    @Override
    public void getNetworkQuality(int timeout, Trace traceInfo, ICallback<NetworkQualityInfo> callback) {
        localManager.queryNetworkQuality(getDevId(), timeout, traceInfo, callback);
    }

    @Override
    public void doGetDeviceState(ErrorCallback callback) {
        uSDKLogger.d("LocalDevice is not support");
    }

    /**
     * The package is looked up under the ota_pkg directory by its otaFile name, so the same otaFile
     * always maps to the same file.
     */
    public void upgradeFirmware(String otaFile, String ip, int port, String securityVersion, ErrorCallback callback) {
        File directory = DirectoryProvider.getDirectory(ServiceConfig.getInstance().getContext(),
                "ota_pkg");
        // The caller's ip, port and securityVersion go to startOta, not the device's own stored
        // values.
        String path = new File(directory, otaFile).getPath();
        localManager.startOta(getDevId(), path, ip, port, securityVersion, callback);
    }

    /**
     * 解析Tcp端口
     *
     * @return 端口号
     */
    private int resolvePort() {
        // Standard-protocol devices use their own port; otherwise security version 0 gives 56800,
        // and a non-zero version gives 56797 only when the software type starts with
        // UHOME_OVERSEAS_, else 56800. Example: version 2 with software type UHOME_OVERSEAS_A
        // yields 56797.
        int port = 0;
        if (DevProtocolType.DEV_PROT_STD == getDevProtocolType()) {
            port = getPort();
        } else {
            if (0 == getSecurityVersion()) {
                port = 56800;
            } else {
                if (getSoftwareType().startsWith("UHOME_OVERSEAS_")) {
                    port = 56797;
                } else {
                    port = 56800;
                }
            }
        }
        return port;
    }

    /**
     * 解析网关Tcp端口
     *
     * @return 端口号
     */
    private int resolveGatewayPort() {
        // Same value as resolvePort, so bind info and gateway calls target one port.
        return resolvePort();
    }

    @Override
    public String toString() {
        return "LocalDevice{" +
                super.toString() +
                "mIp=" + getIp() +
                ", mPort=" + getPort() +
                ", mControlService=" + localManager +
                '}';
    }
}
