/*
 * Callbacks for cloud user events: connection status changes, an invalid token, device bind and
 * unbind, devices added or deleted, and cloud info text. A listener is registered through
 * CloudClient.setUserListener.
 */
package com.galdarix.uhome.control.cloud.api;

/**
 * 云端用户监听器.
 */
public interface CloudUserListener {

    /**
     * 连接服务器时触发.
     *
     * @param status    连接状态.
     * @param errorCode 错误码.
     **/
    void onConnectStatusChanged(ConnectStatus status, int errorCode);

    void onInvalidToken(String token);

    void onDeviceUnbind(String token, String devId);

    void onDeviceBind(String token, String devId, String typeId);

    void onDeviceAdded(String deviceId, int onLine, String uplusId);

    void onDeviceDeleted(String deviceId, int errNo, int reason);

    void onCloudInfo(String info);
}
