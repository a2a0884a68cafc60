/*
 * Represents a device reached over BLE and turns the generic control calls into calls on the
 * shared BleControlService singleton, passing the device id, parent id and sub device numbers
 * together. A device whose parent id is null owns the BLE link and connects or disconnects through
 * the service, while a sub device only flips its connected flag and reports success at once.
 * Teardown runs in order: disconnect first, then unregister from the service inside the disconnect
 * callback. The uplus id is re-read from DeviceManager on each request and written back when it
 * differs.
 */
package com.galdarix.uhome.control.local.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.local.service.BleControlService;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceManager;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.callback.SafeCallback;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;

import java.util.List;

/**
 * 本地BLE设备
 *
 * <p>Package com.galdarix.uhome.control.local.api</p>
 */

public class LocalBLEDevice extends AbsControlDevice {
    /**
     * Id used on the BLE link; connectDevice receives it separately from the device id.
     */
    private String bleDeviceId;

    /**
     * Shared service singleton; the device registers with it on construction and is removed from
     * it only after the disconnect started by destroyDevice.
     */
    private BleControlService bleManager;

    /**
     * Held for the DeviceDataListener callbacks; this class only stores it and hands it back from
     * getListener.
     */
    private DeviceDataListener listener;

    /**
     * The base class is built with the BLE id, and setDevId switches the device id to devId only
     * at the end, after registration under devId and attachSubDevices have run.
     */
    public LocalBLEDevice(String devId, String bleDevId, String uplusId, String parentDevId) {
        super(bleDevId, uplusId, parentDevId);

        uSDKLogger.d("LocalBLEDevice create %s-%s-%s-%s", devId, bleDevId, uplusId, parentDevId);

        bleDeviceId = bleDevId;
        bleManager = BleControlService.getInstance();
        bleManager.registerDevice(devId, this);

        attachSubDevices();

        setDevId(devId);
    }

    @Override
    public String getUplusId() {
        // Prefers the uplus id from DeviceManager's DeviceInfo and writes it back with setUplusId
        // when the stored value is empty or different; with no DeviceInfo value it returns the
        // stored one, or an empty string if that is null. Example: stored A and DeviceInfo B give
        // setUplusId(B) and return B.
        String old = super.getUplusId();

        // 优先使用设备信息中的uplusId
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(getDevId());
        String uplusId;
        if (deviceInfo == null) {
            uplusId = "";
        } else {
            uplusId = deviceInfo.getUplusId();
        }

        if (TextUtils.isEmpty(old) || TextUtils.isEmpty(uplusId) || !uplusId.equals(old)) {
            if (!TextUtils.isEmpty(uplusId)) {
                setUplusId(uplusId);
                old = uplusId;
            } else {
                uplusId = super.getUplusId();
                if (uplusId == null) {
                    uplusId = "";
                }
                old = uplusId;
            }
        }

        return old;
    }

    /**
     * Disconnects first, then unregisters the device from the BLE service in the callback.
     */
    @Override
    public void destroyDevice() {
        // 先断开连接，再注销设备
        SafeCallback callback = new SafeCallback(this::unregisterAfterDisconnect);
        doDisconnect(callback);
    }

    /**
     * Runs as the disconnect callback; a failed disconnect is only logged, and the device is
     * unregistered either way.
     */
    private void unregisterAfterDisconnect(ErrorConst code) {
        if (code != ErrorConst.RET_USDK_OK) {
            uSDKLogger.i("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!", getDevId(), code.getErrorId());
        }
        bleManager.unregisterDevice(getDevId());
    }

    @Override
    public void doConnect(boolean needProperty, ErrorCallback callback) {
        // Only a null parent id counts as standalone and connects through the service with both
        // the device id and the BLE id; an empty but non-null parent id still takes the sub device
        // branch.
        if (getParentDevId() == null) {
            uSDKLogger.d("LocalBLEDevice<%s-%s>　connect ...", getDevId(), bleDeviceId);
            bleManager.connectDevice(getDevId(), bleDeviceId, getUplusId(), getProtocol(), getSecurityVersionName(), needProperty, callback);
        } else {
            if (isConnected()) {
                CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            } else {
                // The flag is set first, so a repeated doConnect reports success at once; with
                // needProperty the parent, looked up by its id, is pinged rather than this device,
                // and an unregistered parent skips the ping.
                setConnected(true);
                if (needProperty) {
                    AbsControlDevice bleParent = bleManager.getDevice(getParentDevId());
                    if (bleParent != null) {
                        bleManager.pingDevice(bleParent);
                    }
                }
                CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            }
        }
    }

    /**
     * A device with no parent drops the BLE link, and a sub device only clears its connected flag.
     */
    @Override
    public void doDisconnect(ErrorCallback callback) {
        if (getParentDevId() == null) {
            uSDKLogger.d("LocalBLEDevice<%s>　disConnect ...", getDevId());
            bleManager.disconnectDevice(getDevId(), callback);
        } else {
            setConnected(false);
            CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
        }
    }

    public void setListener(DeviceDataListener listener) {
        this.listener = listener;
    }

    public DeviceDataListener getListener() {
        return listener;
    }

    public void getBleHistory(ICallback<Void> callback) {
        bleManager.getBleHistory(getDevId(), callback);
    }

    public void cancelBleHistory(ICallback<Void> callback) {
        bleManager.cancelBleHistory(getDevId(), callback);
    }

    @Override
    public BaseControlService getControlService() {
        return bleManager;
    }

    @Override
    public void doGetProperty(String attrName, int timeout, Trace traceInfo, ICallback<String> callback) {
        uSDKLogger.d("LocalBLEDevice<%s>　readAttribute <%s>...", getDevId(), attrName);
        // Forwards the parent id and sub device numbers with the device id; writes and commands
        // pass the same three values.
        bleManager.queryAttribute(getDevId(), getParentDevId(), getSubDeviceNos(), attrName, timeout, traceInfo, callback);
    }

    @Override
    public void doSetProperty(String attrName, String attrValue, int timeout, Trace traceInfo, ICallback<Void> callback) {
        uSDKLogger.d("LocalBLEDevice<%s>　writeAttribute <%s> ", getDevId(), attrName);
        bleManager.setAttribute(getDevId(), getParentDevId(), getSubDeviceNos(), attrName, attrValue, timeout, traceInfo, callback);
    }

    @Override
    public void doSendCommand(String serviceId, List<DeviceArgument> args, int timeout, Trace traceInfo, String extId, ICallback<Void> callback) {
        uSDKLogger.d("LocalBLEDevice<%s> execDeviceOperation <%s> args <%s> ", getDevId(), serviceId, args);
        bleManager.invokeOperation(getDevId(), getParentDevId(), getSubDeviceNos(), serviceId, args, timeout, traceInfo, extId, callback);
    }

    @Override
    public void doGetDeviceState(ErrorCallback callback) {
        uSDKLogger.d("LocalBLEDevice is not support");
    }

    @Override
    public synchronized ChannelHealth createChannelHealth(int token) {
        // release always reports success after running the base release, whatever the base
        // returns.
        ChannelHealth health = new ChannelHealth(token) {
            @Override
            public uSDKError release() {
                super.release();

                return ErrorConst.RET_USDK_OK.toError();
            }
        };

        return health;
    }

    @Override
    public String toString() {
        return "LocalBLEDevice{" +
                super.toString() +
                ", mBleDevId=" + bleDeviceId +
                ", mDevProtocolType=" + getDevProtocolType() +
                '}';
    }
}
