/*
 * Wraps a ConfigurableDeviceInfo from a device search and exposes its fields through the public
 * API; every getter accepts a null info and returns a fixed default instead of throwing.
 */
package com.galdarix.uhome.usdk.scanner;

import com.galdarix.uhome.search.device.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

import java.io.Serializable;

/**
 * 可配置设备，封装设备基本信息，如设备ID、名称、设备类型、产品编码、配置类型等。
 **/
@ApiAnnotation
public class ConfigurableDevice implements Serializable {

    private ConfigurableDeviceInfo deviceInfo;

    protected ConfigurableDevice(ConfigurableDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @ApiAnnotation
    public String getDevId() {
        return deviceInfo==null ? null:deviceInfo.getDevId();
    }

    @ApiAnnotation
    public String getName() {
        return deviceInfo == null ? null : deviceInfo.getName();
    }

    @ApiAnnotation
    public String getBleDevId() {
        return deviceInfo == null ? null : deviceInfo.getBleDevId();
    }

    /**
     * Despite its name, this returns the device ID, the same value as getDevId.
     */
    @Deprecated
    @ApiAnnotation
    public String getBleMac() {
        return deviceInfo == null ? null : deviceInfo.getDevId();
    }

    /**
     * Returns the device name, the same value as getName.
     */
    @Deprecated
    @ApiAnnotation
    public String getBleName() {
        return deviceInfo == null ? null : deviceInfo.getName();
    }

    @ApiAnnotation
    public uSDKDeviceTypeConst getType() {
        // Looks up uSDKDeviceTypeConst by the name() of the info's main type; a null info gives
        // UNKNOWN.
        return deviceInfo == null ? uSDKDeviceTypeConst.UNKNOWN : uSDKDeviceTypeConst.getInstance(deviceInfo.getTypeMain().name());
    }

    @ApiAnnotation
    public int getMiddleType() {
        return deviceInfo == null ? 0 : deviceInfo.getTypeMinor();
    }

    /**
     * Unlike the other String getters, a missing info gives an empty string rather than null.
     */
    @ApiAnnotation
    public String getProductCode() {
        return deviceInfo == null ? "" : deviceInfo.getProductCode();
    }

    /**
     * Always true, whatever the wrapped info holds.
     */
    @Deprecated
    @ApiAnnotation
    public boolean isConfigurable() {
        return true;
    }

    /**
     * Returns the raw config type code as stored in the info, or 0 when no info is held.
     */
    @ApiAnnotation
    public int getConfigType() {
        return deviceInfo == null ? 0 : deviceInfo.getConfigTypeCode();
    }

    /**
     * A self-bound device maps to DEVICE; any other device, and a null info, map to PHONE.
     */
    @Deprecated
    @ApiAnnotation
    public BindType getBindType() {
        return deviceInfo == null ? BindType.PHONE : deviceInfo.isSelfBound() ?
            BindType.DEVICE : BindType.PHONE;
    }

    @ApiAnnotation
    public boolean isTriggerConfigurable() {
        return deviceInfo == null ? false : deviceInfo.isTriggerConfigurable();
    }

}
