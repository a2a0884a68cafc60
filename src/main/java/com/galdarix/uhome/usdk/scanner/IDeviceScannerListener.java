package com.galdarix.uhome.usdk.scanner;

/**
 * 定义设备扫描的回调事件接口，包括添加，更新，删除。
 **/
public interface IDeviceScannerListener {

    /**
     * 扫描到新设备时便触发该回调。
     *
     * @param addedDevice
     *            新扫描到的设备。
     **/
    void onDeviceAdd(ConfigurableDevice addedDevice);

    /**
     * 扫描到的设备信息更新时触发该回调。
     *
     * @param updatedDevice
     *            更新后的设备。
     **/
    void onDeviceUpdate(ConfigurableDevice updatedDevice);

    /**
     * 扫描到设备被删除时触发该回调。
     *
     * @param removedDevice
     *            被删除的设备。
     **/
    void onDeviceRemove(ConfigurableDevice removedDevice);

}
