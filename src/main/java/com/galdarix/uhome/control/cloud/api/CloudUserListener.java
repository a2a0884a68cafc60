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

    void onDeviceOffline(String deviceId);

    void onDeviceBound(String deviceId, String iotId);

    /**
     * Resource data arrives here as a string, unlike the byte array given to DataReceiver.
     */
    void onDeviceMessage(String deviceId, String resName, String resData);

    void onDeviceError(String deviceId, int result, String reason);

    /**
     * status and errorCode are plain ints with no mapping to ConnectStatus here.
     */
    void onDeviceStatusChanged(String deviceId, int status, int errorCode);

    void onDeviceRemoved(String deviceId);
}
