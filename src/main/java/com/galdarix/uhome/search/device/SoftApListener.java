package com.galdarix.uhome.search.device;

/**
 * Receives soft AP discovery, device id and state events.
 */
public interface SoftApListener {
    void onSoftApFound(SoftApDeviceInfo deviceInfo);

    /**
     * 获取到设备的唯一标识码
     *
     * @param devId - 设备唯一标识码
     */
    void onDeviceIdFound(String devId);

    /**
     * SoftAp服务状态变更
     *
     * @param state - 状态
     */
    void onStateChanged(int state);
}
