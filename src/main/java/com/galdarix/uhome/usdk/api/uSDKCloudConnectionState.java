/*
 * Mirrors each ConnectStatus as a CLOUD_CONNECTION_STATE_ member and turns a status name back into
 * a member by adding that prefix, defaulting to CLOUD_CONNECTION_STATE_UNCONNECTED.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.cloud.api.ConnectStatus;

public enum  uSDKCloudConnectionState {

    /**
     * 云端未连接
     */
    CLOUD_CONNECTION_STATE_UNCONNECTED(ConnectStatus.UNCONNECTED),

    /**
     * 云端连接中
     */
    CLOUD_CONNECTION_STATE_CONNECTING(ConnectStatus.CONNECTING),

    /**
     * 云端连接成功
     */
    CLOUD_CONNECTION_STATE_CONNECTED(ConnectStatus.CONNECTED),

    /**
     * 云端连接失败
     */
    CLOUD_CONNECTION_STATE_CONNECT_FAILED(ConnectStatus.CONNECT_FAILED);

    /**
     * 云端状态枚举前缀值
     */
    private static final String PREFIX = "CLOUD_CONNECTION_STATE_";

    /**
     * 真实云指令状态
     */
    private ConnectStatus cloudConnectionState;

    /**
     * 构造函数，初始云指令状态
     *
     * @param cloudConnectionState 云状态成员
     */
    uSDKCloudConnectionState(final ConnectStatus cloudConnectionState) {
        this.cloudConnectionState = cloudConnectionState;
    }

    /**
     * 获取云状态连接描述
     *
     * @return 描述字符串
     */
    public String getDescription() {
        // The description comes from the wrapped ConnectStatus.
        return cloudConnectionState.getDescription();
    }

    /**
     * 根据实时云端状态值，生成<code>uSDKCloudConnectionState</code>实例
     *
     * @param cloudConnectionStateCode 云端状态名称
     * @return 云指令状态
     */
    public static uSDKCloudConnectionState getInstance(final String cloudConnectionStateCode) {

        uSDKCloudConnectionState cloudState;
        // "CONNECTED" becomes CLOUD_CONNECTION_STATE_CONNECTED; an unknown name, or null, which
        // concatenates to "CLOUD_CONNECTION_STATE_null", fails valueOf and gives UNCONNECTED.
        // Matching is case-sensitive.
        final String target = PREFIX + cloudConnectionStateCode;

        try {
            cloudState = valueOf(target);
        } catch (Exception e) {
            cloudState = CLOUD_CONNECTION_STATE_UNCONNECTED;
        }
        return cloudState;
    }
}
