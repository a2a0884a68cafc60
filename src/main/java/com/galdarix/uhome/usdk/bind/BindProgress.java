/*
 * Bind stages passed to notifyProgress callbacks, each paired with a readable description that
 * getStateDescription returns.
 */
package com.galdarix.uhome.usdk.bind;

public enum BindProgress {
    CONNECT_DEVICE("连接设备"),
    SEND_CONFIG_INFO("发送配置信息"),
    BIND_DEVICE("绑定设备");

    private String mStateDescription;

    BindProgress(String stateDescription) {
        mStateDescription = stateDescription;
    }

    public String getStateDescription() {
        return mStateDescription;
    }
}
