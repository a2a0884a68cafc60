/*
 * Entry point for a cloud session. open builds a client whose constructor asks the shared
 * CloudControlService singleton to create the service from the root CA id, token, domain and port,
 * and throws UsdkException unless that returns RET_USDK_OK. Devices are then made through
 * createDevice, which registers each one with the same service. The user lifecycle calls, binding,
 * device queries, listener and state lookups all forward to that service.
 */
package com.galdarix.uhome.control.cloud.api;

import android.text.TextUtils;

import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.cloud.service.CloudControlService;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.error.UsdkException;

public class CloudClient {

    private CloudControlService service;

    /**
     * Private so that open is the only way to get a client; when createService fails, the caller
     * receives the exception and no client object.
     */
    private CloudClient(int rootCA, String token, String domain, int port)
            throws UsdkException {
        service = CloudControlService.getInstance();
        ErrorConst error = service.createService(rootCA, token, domain, port);
        if (error != ErrorConst.RET_USDK_OK) {
            throw new UsdkException(error.toError());
        }
    }

    /**
     * 创建设备
     *
     * @param devId       设备唯一标记
     * @param uplusId     用户id
     * @param parentDevId 父设备id
     * @return 创建的设备
     */
    public CloudDevice createDevice(String devId, String uplusId, String parentDevId) {
        CloudDevice cloudDev = new CloudDevice(this, devId, uplusId, parentDevId);
        // Registered under devId so that getDevice can later find it through the service.
        service.registerDevice(devId, cloudDev);
        return cloudDev;
    }

    /**
     * 创建一个CloudClient,只有创建了,才能创建device
     */
    public static CloudClient open(int rootCA, String token, String domain, int port)
            throws UsdkException {
        return new CloudClient(rootCA, token, domain, port);
    }


    /**
     * 删除用户.<br/>
     *
     * @param callback 返回删除结果
     */
    public void deleteUser(ErrorCallback callback) {
        // Guards against a null service; in that case the method returns without invoking the
        // callback.
        if (isUnavailable()) {
            return;
        }
        service.deleteService(callback);
    }

    /**
     * 启动用户.
     */
    public void startUser(ErrorCallback callback) {
        if (isUnavailable()) {
            return;
        }
        service.startService(callback);
    }

    /**
     * 停止用户
     *
     * @param callback 停止结果
     */
    public void stopUser(ErrorCallback callback) {
        if (isUnavailable()) {
            return;
        }
        service.stopService(callback);
    }

    /**
     * 设置设备绑定关系.
     *
     * @param callback 设置结果
     */
    public void bindDevice(String deviceId, String uplusId, int timeout, String traceId, ICallback<Void> callback) {
        // Unlike deleteUser, startUser and stopUser, this and the methods below do not check
        // isUnavailable.
        service.bindDevice(deviceId, uplusId, timeout, traceId, callback);
    }

    /**
     * 获取设备列表.
     */
    public void getDeviceList() {
        service.getDeviceList();
    }

    /**
     * 获取指定设备信息.
     *
     * @param deviceId 设备id.
     */
    public void getDeviceInfo(String deviceId) {
        service.getDeviceInfo(deviceId);
    }

    /**
     * @hide
     */
    protected CloudControlService getService() {
        // CloudDevice uses this to reach the service for each of its device operations.
        return service;
    }

    private boolean isUnavailable() {
        return service == null;
    }

    /**
     * 设置用户监听器.
     */
    public void setUserListener(CloudUserListener listener) {
        service.setUserListener(listener);
    }

    /**
     * 根据deviceId获取设备信息.
     */
    public CloudDevice getDevice(String deviceId) {

        // A null or empty id returns null without querying the service, so getDevice("") yields
        // null.
        AbsControlDevice temp = TextUtils.isEmpty(deviceId) ? null : service.getDevice(deviceId);
        // A missing device, or a registered device that is not a CloudDevice, also yields null.
        return temp instanceof CloudDevice ? (CloudDevice) temp : null;
    }

    /**
     * 获取云端连接状态
     *
     * @return 云端连接状态
     * @see ConnectStatus
     */
    public ConnectStatus getConnectStatus() {
        return service.getCloudState();
    }

    /**
     * 获取sdk内部实现
     *
     * @return long sdk内部实现
     */
    public long getSessionHandle() {
        return service.getNativeHandle();
    }
}
