package com.galdarix.uhome.search.device;

import com.galdarix.uhome.usdk.base.api.DeviceInfo;

/**
 * Listener for controllable devices found by the Wi-Fi (local) and BLE searches: a device is
 * added, removed with a reason, or its information is updated.
 */
public interface ControlListener {
    /**
     * 设备加入
     *
     * @param deviceInfo - 设备信息
     */
    void onDeviceAdded(DeviceInfo deviceInfo);

    /**
     * 设备离开
     *
     * @param deviceInfo - 设备信息
     * @param reason     - 离开原因
     */
    void onDeviceRemoved(DeviceInfo deviceInfo, int reason);

    /**
     * 设备更新
     *
     * @param deviceInfo - 设备信息
     */
    void onDeviceUpdated(DeviceInfo deviceInfo);
}
