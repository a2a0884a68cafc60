/*
 * Read-only wrapper around a device found by scanning that is waiting for network configuration.
 * Each getter forwards to the wrapped ScanDevice, and the wrapper keeps no state of its own. Only
 * this package and subclasses can construct it.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.search.device.ScanDevice;

/**
 * 待配网设备实体类.
 */
public class ConfigurableDevice {
    /**
     * 扫描到的设备信息的封装.
     */
    private ScanDevice scanDevice;

    /**
     * @param scanDevice 扫描到的设备信息的封装.
     */
    protected ConfigurableDevice(ScanDevice scanDevice) {
        // The argument is not null-checked, and every getter dereferences scanDevice on each call.
        this.scanDevice = scanDevice;
    }

    /**
     * 获取设备厂商信息.
     */
    public String getManufacturer() {
        return scanDevice.getManufacturer();
    }

    /**
     * 获取设备ID后缀.
     */
    public String getDevIdSuffix() {
        return scanDevice.getDevIdSuffix();
    }

    /**
     * 获取设备tag.
     */
    public String getTag() {
        // Returns the scanned SSID as the tag.
        return scanDevice.getSsid();
    }

    /**
     * 获取设备版本号.
     */
    public String getVersion() {
        return scanDevice.getVersion();
    }

    /**
     * Reports whether the scanned device uses the new protocol.
     */
    public boolean isSafe() {
        return scanDevice.isNewProtocol();
    }

    /**
     * 获取配网类型.
     */
    public String getConfigType() {
        return scanDevice.getConfigType();
    }

    /**
     * @see uSDKDeviceTypeConst
     */
    public uSDKDeviceTypeConst getDeviceType() {
        // Maps the scan layer's enum by its constant name, so what this returns depends on
        // uSDKDeviceTypeConst.getInstance resolving that name.
        return uSDKDeviceTypeConst.getInstance(scanDevice.getDeviceType().name());
    }

    /**
     * 获取中间型号.
     */
    public int getMiddleType() {
        return scanDevice.getMiddleType();
    }

    /**
     * 获取设备ID.
     */
    public String getDevId() {
        return scanDevice.getDevId();
    }

    /**
     * 是否支持设备免密配网.
     */
    public boolean isSupportNoPwdConfig() {
        return scanDevice.isSupportNoPwdConfig();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
