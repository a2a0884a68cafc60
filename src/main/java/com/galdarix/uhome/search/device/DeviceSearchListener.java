package com.galdarix.uhome.search.device;

/**
 * Listener for configurable device search. The same ConfigurableDeviceInfo type is passed for
 * found, updated and lost events.
 */
public interface DeviceSearchListener {
    /**
     * 设备加入
     *
     * @param device - 设备信息
     */
    void onDeviceFound(ConfigurableDeviceInfo device);

    /**
     * 设备离开
     *
     * @param device - 设备信息
     * @param reason - 离开原因
     */
    void onDeviceLost(ConfigurableDeviceInfo device, int reason);

    /**
     * 设备更新
     *
     * @param device - 设备信息
     */
    void onDeviceUpdated(ConfigurableDeviceInfo device);
}
