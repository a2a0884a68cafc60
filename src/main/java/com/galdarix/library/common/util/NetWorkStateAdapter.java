package com.galdarix.library.common.util;

/**
 * 网络监听默认实现
 */
public class NetWorkStateAdapter implements INetWorkStateListener {
    /**
     * 切换wifi
     */
    @Override
    public void onSwitchWifi() {

    }


    /**
     * 连接到wifi
     */
    @Override
    public void onConnectToWifi() {

    }


    /**
     * 连接到移动网络
     */
    @Override
    public void onConnectToMONET() {

    }

    /**
     * 连接到以太网
     */
    @Override
    public void onConnectToETHERNET() {

    }

    /**
     * 网络断开
     */
    @Override
    public void onNetWorkDisConnect() {

    }

    /**
     * 网络热点可用
     */
    @Override
    public void onNetWorkApEnable() {

    }
}
