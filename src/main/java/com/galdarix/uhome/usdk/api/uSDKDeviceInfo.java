/*
 * Holds the serializable state of one device: its device id, uplus id, software type, product
 * code, online flag and module OTA target details. The constructors pass the ids through the
 * setters, so the device id is stored upper-cased however it is built. The OTA setters and the
 * target getters are package-private, so only code in this package can fill or read the OTA
 * target. Callers outside the package can only ask whether an OTA is needed.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 设备信息
 */
public class uSDKDeviceInfo implements Serializable {

    /**
     * 设备id
     */
    private String mDeviceId;

    private String mUplusId;

    private String mSoftwareType;

    /**
     * 产品代码
     */
    protected String mProductCode;

    /**
     * 在线状态
     */
    private boolean mOnline;

    private boolean isModuleNeedOTA;

    private String moduleOTATargetVersion;

    private String moduleOTATargetFile;

    /**
     * Leaves every field at its default, so the ids are null and online is false until something
     * sets them.
     */
    public uSDKDeviceInfo() {
        super();
    }

    /**
     * Software type stays null with this constructor.
     */
    public uSDKDeviceInfo(String deviceId, String uplusId, boolean online) {
        setDeviceId(deviceId);
        setUplusId(uplusId);
        this.mOnline = online;
    }

    public uSDKDeviceInfo(String deviceId, String uplusId, String softwareType, boolean online) {
        this(deviceId, uplusId, online);
        setSoftwareType(softwareType);
    }

    protected void setDeviceId(String devId) {
        // A null or empty id is kept as given, and any other id is upper-cased, so "ab12" is
        // stored and returned as "AB12".
        mDeviceId = !TextUtils.isEmpty(devId) ? devId.toUpperCase() : devId;
    }

    protected void setUplusId(String uplusId) {
        mUplusId = uplusId;
    }

    private void setSoftwareType(String softwareType) {
        mSoftwareType = softwareType;
    }

    public void setProductCode(String mProductCode) {
        this.mProductCode = mProductCode;
    }

    public String getSoftwareType() {
        return mSoftwareType;
    }


    public String getDeviceId() {
        return mDeviceId;
    }

    public String getUplusId() {
        return mUplusId;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean online) {
        mOnline = online;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public boolean isModuleNeedOTA() {
        return isModuleNeedOTA;
    }

    /**
     * Turning the flag off also clears the target version, while the target file keeps whatever
     * was set.
     */
    void setModuleNeedOTA(boolean moduleNeedOTA) {
        this.isModuleNeedOTA = moduleNeedOTA;
        if (!isModuleNeedOTA) {
            moduleOTATargetVersion = null;
        }
    }

    String getModuleOTATargetVersion() {
        return moduleOTATargetVersion;
    }

    void setModuleOTATargetVersion(String moduleOTATargetVersion) {
        this.moduleOTATargetVersion = moduleOTATargetVersion;
    }

    String getModuleOTATargetFile() {
        return moduleOTATargetFile;
    }

    void setModuleOTATargetFile(String moduleOTATargetFile) {
        this.moduleOTATargetFile = moduleOTATargetFile;
    }

    @Override
    public String toString() {
        // Lists every field, and a null field prints as "null" through string concatenation.
        return "uSDKDeviceInfo{" +
                ", mDeviceId=" + mDeviceId +
                ", mUplusId=" + mUplusId +
                ", mSoftwareType=" + mSoftwareType +
                ", mSoftwamProductCodereType=" + mProductCode +
                ", mOnline=" + mOnline +
                ", isModuleNeedOTA=" + isModuleNeedOTA +
                ", moduleOTATargetVersion=" + moduleOTATargetVersion +
                ", moduleOTATargetFile=" + moduleOTATargetFile +
                '}';
    }


}
