/*
 * A cloud-connected device. Each control operation (connect, disconnect, property read and write,
 * commands, network quality, state, resource subscription and firmware update) is forwarded to the
 * CloudControlService of the CloudClient that created it, keyed by this device's id. Read, write
 * and command calls also pass the parent device id and sub-device numbers so the service can
 * address a sub-device. Destroying the device first disconnects it and then unregisters it, and
 * pushed FOTA status is relayed to an optional listener.
 */
package com.galdarix.uhome.control.cloud.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.NetworkQualityInfo;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ResourceCallback;
import com.galdarix.uhome.usdk.base.callback.SafeCallback;

import java.util.List;

public class CloudDevice extends AbsControlDevice {

    /**
     * 30 000 ms, which getTimerInterval reports as this device's timer period.
     */
    private static final long TIMEOUT_MILLIS = 30 * 1000L;
    /**
     * Set once in the constructor; every service call below goes through its getService.
     */
    private CloudClient cloudUser;
    private DataReceiver receiver;
    private FOTAStatusListener listener;
    private int offLineReason;

    /**
     * Protected, so code outside the package obtains devices through CloudClient.createDevice,
     * which also registers them.
     */
    protected CloudDevice(CloudClient client, String devId, String uplusId, String parentDevId) {
        super(devId, uplusId, parentDevId);
        uSDKLogger.d("CloudDevice create %s-%s-%s", devId, uplusId, parentDevId);
        cloudUser = client;

        attachSubDevices();
    }

    @Override
    public void destroyDevice() {
        // The callback runs unregisterAfterDisconnect whatever the outcome, so the device is
        // unregistered even on error.
        doDisconnect(new SafeCallback(this::unregisterAfterDisconnect));
    }

    /**
     * Runs after the disconnect attempt. A failure is only logged, and the device is unregistered
     * by id in every case.
     */
    private void unregisterAfterDisconnect(ErrorConst errorConst) {
        if (errorConst != ErrorConst.RET_USDK_OK) {
            uSDKLogger.e("destroy device<id=%s> first call disConnect, " +
                    "but disConnect fail<err id=%d>!!", getDevId(), errorConst.getErrorId());
            // 即使不成功,那也destroy掉
        }
        cloudUser.getService().unregisterDevice(getDevId());
    }

    @Override
    public void doConnect(boolean needProperty, ErrorCallback callback) {
        uSDKLogger.d("CloudDevice<%s>　connect ...", getDevId());
        // needProperty goes straight to the service together with the device and user ids.
        cloudUser.getService().connectDevice(getDevId(), getUplusId(), needProperty, callback);
    }

    @Override
    protected long getTimerInterval() {
        return TIMEOUT_MILLIS;
    }

    @Override
    public void doDisconnect(ErrorCallback callback) {
        uSDKLogger.d("CloudDevice<%s>　disConnect ...", getDevId());
        cloudUser.getService().disconnectDevice(getDevId(), callback);
    }

    @Override
    public BaseControlService getControlService() {
        // Returns null when no client is attached.
        return cloudUser == null ? null : cloudUser.getService();
    }

    @Override
    public String getIp() {
        uSDKLogger.d("get ip form cloud device so return nothing");
        // A cloud device has no local endpoint, so it reports no address and port 0.
        return "";
    }

    @Override
    public int getPort() {
        return 0;
    }

    @Override
    public boolean isBusy() {
        // Always false, because this class tracks no in-progress state of its own.
        return false;
    }

    @Override
    public void doGetProperty(String name, int timeout, Trace trace, ICallback<String> callback) {
        uSDKLogger.d("CloudDevice<%s>　readAttribute <%s>...", getDevId(), name);
        // The parent id and sub-device numbers let the service route the read to a sub-device;
        // timeout and trace are passed through unchanged.
        cloudUser.getService().queryAttribute(getDevId(),
                getParentDevId(),
                getSubDeviceNos(),
                name,
                timeout,
                trace,
                callback);
    }

    @Override
    public void doSetProperty(String name, String value, int timeout, Trace trace, ICallback<Void> callback) {
        uSDKLogger.d("CloudDevice<%s>　writeAttribute <%s> ", getDevId(), name);
        cloudUser.getService().setAttribute(getDevId(),
                getParentDevId(),
                getSubDeviceNos(),
                name,
                value,
                timeout,
                trace,
                callback);
    }

    @Override
    public void doSendCommand(String opera, List<DeviceArgument> arguments, int timeout, Trace trace, String data,
                              ICallback<Void> callback) {
        uSDKLogger.d("CloudDevice<%s> execDeviceOperation <%s> args <%s> ",
                getDevId(), opera, arguments);
        // Besides the argument list, the raw data string is forwarded exactly as given.
        cloudUser.getService().invokeOperation(getDevId(),
                getParentDevId(),
                getSubDeviceNos(),
                opera,
                arguments,
                timeout,
                trace,
                data,
                callback);
    }

    @Override
    public void getNetworkQuality(int timeout, Trace trace, ICallback<NetworkQualityInfo> callback) {
        cloudUser.getService().queryNetworkQuality(getDevId(), timeout, trace, callback);
    }

    @Override
    public void doGetDeviceState(ErrorCallback callback) {
        cloudUser.getService().queryDeviceState(getDevId(), callback);
    }

    public DataReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(DataReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * 订阅实时数据
     *
     * @param resName  订阅的资源名称
     * @param callback 订阅回调
     */
    public void subscribeResource(String resName, ResourceCallback<CloudChannel> callback) {
        // The callback is typed to deliver a CloudChannel for the subscribed resource.
        cloudUser.getService().subscribeResource(getDevId(), resName, callback);
    }

    /**
     * 取消订阅实时数据
     *
     * @param resName  订阅的资源名称
     * @param callback 订阅回调
     */
    public void unsubscribeResource(String resName, ErrorCallback callback) {
        cloudUser.getService().unsubscribeResource(getDevId(), resName, callback);
    }

    /**
     * 发送消息检测固件版本
     *
     * @param fotaInfoICallback fota信息回调
     */
    public void checkFirmwareVersion(ICallback<FOTAInfo> fotaInfoICallback) {
        // The callback receives a FOTAInfo, which can then be handed to requestFota.
        cloudUser.getService().checkFirmwareVersion(getDevId(), fotaInfoICallback);
    }

    /**
     * 请求OTA升级
     */
    public void requestFota(FOTAInfo fotaInfo, ICallback<Void> callback) {
        // Forwards fotaInfo unchanged to the service's board update request.
        cloudUser.getService().startBoardFota(getDevId(), fotaInfo, callback);
    }

    /**
     * 设置FOTA状态变更监听器
     *
     * @param listener 状态监听器
     */
    public void setFOTAStatusListener(FOTAStatusListener listener) {
        this.listener = listener;
    }

    /**
     * 通知FOTA进度通知结果
     *
     * @param fotaInfo FOTA进度通知信息
     */
    public void notifyFotaStatus(FOTAStatusInfo fotaInfo) {
        // With no listener set, the status is dropped after a warning rather than queued, so a
        // later setFOTAStatusListener does not see it.
        if (listener == null) {
            uSDKLogger.w("notifyFotaStatus but listener is null");
            return;
        }

        listener.onFOTAStatus(fotaInfo);
    }

    /**
     * 主动请求状态
     *
     * @param callback 请求状态的回调
     */
    public void fetchFotaStatus(ICallback<FOTAStatusInfo> callback) {
        // The pull counterpart to notifyFotaStatus; the result comes back through the given
        // callback.
        cloudUser.getService().fetchFotaStatus(getDevId(), callback);
    }

    /**
     * 设置离线原因
     *
     * @hide
     */
    public void setOffLineReason(int offLineReason) {
        // Stored as given; this class attaches no meaning to the value.
        this.offLineReason = offLineReason;
    }

    /**
     * 返回离线原因
     *
     * @hide
     */
    public int getOffLineReason() {
        return this.offLineReason;
    }
}
