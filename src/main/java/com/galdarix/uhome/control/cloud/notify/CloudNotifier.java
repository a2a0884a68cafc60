package com.galdarix.uhome.control.cloud.notify;

/**
 * 云回调通知接口
 */
public interface CloudNotifier {

    /**
     * 通知云状态变化
     * @param state 云状态字符串
     * @param errNo 错误编号
     */
    void onCloudState(String state, int errNo);

    /**
     * 通知云推送消息
     * @param info 推送消息
     */
    void onCloudInfo(String info);

    /**
     * 通知设备绑定消息
     *
     * @param token 绑定操作凭据
     * @param devId 被绑定的设备标识
     * @param typeId 被绑定设备的类型标识(type id)
     */
    void onDeviceBind(String token, String devId, String typeId);

    /**
     * 通知设备解绑消息
     *
     * @param token 解绑操作凭据
     * @param devId 被解绑的设备标识
     */
    void onDeviceUnbind(String token, String devId);

    /**
     * 通知token过期信息
     * @param token 过期的token
     */
    void onInvalidToken(String token);

    /**
     * 通知设备添加消息
     *
     * @param deviceId 设备id
     * @param onLine 在线状态
     * @param uplusId uplusid
     */
    void onDeviceAdded(String deviceId, int onLine, String uplusId);

    /**
     * 通知设备删除消息
     *
     * @param deviceId 设备id
     * @param errNo 错误码
     * @param reason 原因
     */
    void onDeviceDeleted(String deviceId, int errNo, int reason);

    /**
     * 通知云异步消息
     *
     * @param traceId traceId
     * @param bid 业务标识
     * @param bName 业务名
     * @param sys 系统标识
     * @param code code标识
     */
    void onTraceCallback(String traceId, String bid, String bName, String sys, int code);

    /**
     * 通知资源连接状态
     * @param handle 资源句柄
     * @param rscId 资源标识
     * @param status 资源状态
     */
    void onResourceConnectState(long handle, String rscId, int status);

    /**
     * 通知资源数据
     * @param handle 资源句柄
     * @param resName 资源名
     * @param data 资源数据
     */
    void onResourceData(long handle, String resName, String data);

    /**
     * 通知资源事件
     * @param handle 资源句柄
     * @param event 资源事件
     */
    void onResourceEvent(long handle, int event);

    /**
     * 通知模组fota状态
     *
     * @param deviceId 设备id
     * @param errNum 错误码
     * @param status fota状态
     */
    void onFotaStatus(String deviceId, int errNum, int status);
}
