package com.galdarix.library.common.util;

/**
 * 网络变化的监听事件
 * 切换wifi/连接到wifi/网络断开/连接到以太网/连接到移动网络/网络热点可用
 */
public interface INetWorkStateListener {

    /**
     * 切换wifi
     */
    void onSwitchWifi();

    /**
     * 连接到wifi
     */
    void onConnectToWifi();

    /**
     * 连接到移动网络
     */
    void onConnectToMONET();

    /**
     * 连接到以太网
     */
    void onConnectToETHERNET();

    /**
     * 网络断开
     */
    void onNetWorkDisConnect();

    /**
     * 网络热点可用
     */
    void onNetWorkApEnable();
}
