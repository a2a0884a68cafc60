/*
 * Mutable bean describing one device found by search that can take part in network configuration.
 * It holds identifiers, name, main and minor type, product code, binding and trigger flags, config
 * type code, signal strength and last update time. Each field is set through its own setter with
 * no validation. equals and hashCode are not overridden, so two instances are equal only when they
 * are the same object.
 */
package com.galdarix.uhome.search.device;

import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;

public class ConfigurableDeviceInfo {
    /**
     * Four single-bit values, 1, 2, 4 and 8. OR-ing any of them gives a distinct int from 0 to 15.
     * Nothing in this class reads them.
     */
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 1 << 1;// 2
    public static final int FLAG_FOUR = 1 << 2; // 4
    public static final int FLAG_EIGHT = 1 << 3; // 8
    /**
     * 设备ID
     */
    private String devId;
    /**
     * 蓝牙设备ID
     */
    private String bleDevId;
    /**
     * 设备名称
     */
    private String name;
    /**
     * 设备主类型
     */
    private DeviceStatusInfo typeMain;
    /**
     * 设备次类型
     */
    private int typeMinor;
    /**
     * 产品型号
     */
    private String productCode;
    /**
     * 是否自绑定
     */
    private boolean selfBound;
    /**
     * 配网类型
     */
    private int configTypeCode;
    /**
     * 信号强度
     */
    private int rssi;
    /**
     * 上次更新时间
     */
    private long updateTime;
    /**
     * 触发配网 是否可配网
     */
    private boolean triggerConfigurable;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DeviceStatusInfo getTypeMain() {
        return typeMain;
    }

    public void setTypeMain(DeviceStatusInfo typeMain) {
        this.typeMain = typeMain;
    }

    public int getTypeMinor() {
        return typeMinor;
    }

    public void setTypeMinor(int typeMinor) {
        this.typeMinor = typeMinor;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public boolean isSelfBound() {
        return selfBound;
    }

    public void setSelfBound(boolean selfBound) {
        this.selfBound = selfBound;
    }

    /**
     * Stored as a raw int; nothing here checks it against any range.
     */
    public int getConfigTypeCode() {
        return configTypeCode;
    }

    public void setConfigTypeCode(int configTypeCode) {
        this.configTypeCode = configTypeCode;
    }

    /**
     * Kept exactly as given, with no unit or range check.
     */
    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Any long is accepted; the class never stamps the time itself.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isTriggerConfigurable() {
        return triggerConfigurable;
    }

    public void setTriggerConfigurable(boolean triggerConfigurable) {
        this.triggerConfigurable = triggerConfigurable;
    }

    /**
     * The labels (mDevId, isSelfBound and so on) differ from the field names, and a null typeMain
     * prints as "null".
     */
    @Override
    public String toString() {
        return "ConfigurableDeviceInfo{" +
                "mDevId=" + devId +
                ", mBleDevId=" + bleDevId +
                ", mName=" + name +
                ", mTypeMain=" + typeMain +
                ", mTypeMinor=" + typeMinor +
                ", mProductCode=" + productCode +
                ", isSelfBound=" + selfBound +
                ", mConfigTypeCode=" + configTypeCode +
                ", mRssi=" + rssi +
                ", mUpdateTime=" + updateTime +
                ", isTriggerConfigurable=" + triggerConfigurable +
                '}';
    }
}
