/*
 * Firmware update description for a device, built from a firmware-check response. Builder.build
 * always copies the current version and model. Only when the response carries a firmware entry
 * does it set needFOTA and copy the new version, description, timeout, size, package URL, digest
 * algorithm, digest, key algorithm and key. The constructor is private, so outside code gets
 * instances only from Builder, yet every setter is public and can change fields afterward.
 */
package com.galdarix.uhome.control.cloud.api;

import com.galdarix.uhome.control.cloud.json.resp.DevCheckFWVerResp;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

/**
 * FOTA固件版本信息.
 * 构造器为私有的,所以需要借助Builder构建FOTAInfo
 */
@ApiAnnotation
public class FOTAInfo {

    @ApiAnnotation
    private String currentVersion; //当前版本号
    @ApiAnnotation
    private String newVersion; //最新版本号
    @ApiAnnotation
    private String digest; //摘要校验信息
    @ApiAnnotation
    private String upgradePackageURL; //固件升级包下载地址

    private String digestAlg; //摘要校验算法
    /**
     * The key algorithm and key come from the firmware entry alongside the digest; both stay null
     * when no firmware entry exists.
     */
    private String keyAlg;
    private String key;

    private String newVersionDescription; //升级描述信息
    private String model; //型号
    /**
     * Copied from the firmware entry's timeout; stays 0 when no firmware entry exists.
     */
    private int timeoutInterval;
    private boolean needFOTA; //是否需要升级
    /**
     * Package size from the firmware entry; 0 when no firmware entry exists.
     */
    private int size;

    /**
     * @hide
     */
    private FOTAInfo() {
    }

    /**
     * 是否需要升级：true-可以升级；false-无需升级
     */
    @ApiAnnotation
    public boolean isNeedFOTA() {
        return needFOTA;
    }

    /**
     * The builder sets this to whether a firmware entry was present; callers can still override
     * it.
     */
    public void setNeedFOTA(boolean needFOTA) {
        this.needFOTA = needFOTA;
    }

    /**
     * @hide
     */
    @ApiAnnotation
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * 获取当前设备版本信息.
     */
    @ApiAnnotation
    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    /**
     * 获取新版本信息.
     */
    @ApiAnnotation
    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    /**
     * 获取更新版本描述.
     */
    @ApiAnnotation
    public String getNewVersionDescription() {
        return newVersionDescription;
    }

    public void setNewVersionDescription(String newVersionDescription) {
        this.newVersionDescription = newVersionDescription;
    }

    /**
     * 获取型号.
     */
    @ApiAnnotation
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * 获取升级时间周期
     */
    @ApiAnnotation
    public int getTimeoutInterval() {
        return timeoutInterval;
    }

    public void setTimeoutInterval(int timeoutInterval) {
        this.timeoutInterval = timeoutInterval;
    }


    /**
     * 获取升级包所在URL
     */
    public String getUpgradePackageURL() {
        return upgradePackageURL;
    }

    /**
     * @hide
     */
    public void setUpgradePackageURL(String upgradePackageURL) {
        this.upgradePackageURL = upgradePackageURL;
    }

    /**
     * @hide
     */
    public String getDigestAlg() {
        return digestAlg;
    }

    /**
     * @hide
     */
    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    /**
     * 获取升级包校验信息
     */
    public String getDigest() {
        return digest;
    }

    /**
     * @hide
     */
    public void setDigest(String digest) {
        this.digest = digest;
    }

    /**
     * @hide
     */
    public String getKeyAlg() {
        return keyAlg;
    }

    /**
     * @hide
     */
    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }


    /**
     * @hide
     */
    public String getKey() {
        return key;
    }

    /**
     * @hide
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Every value is wrapped in single quotes except timeoutInterval, so size prints as '393216'
     * rather than 393216; key is included in the output as is.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FOTAInfo")
                .append("{currentVersion=").append('\'').append(currentVersion)
                .append('\'').append(", newVersion=").append('\'').append(newVersion)
                .append('\'').append(", newVersionDescription=").append('\'')
                .append(newVersionDescription)
                .append('\'').append(", model=").append('\'').append(model).append('\'')
                .append(", timeoutInterval=").append(timeoutInterval)
                .append(", upgradePackageURL=").append('\'').append(upgradePackageURL).append('\'')
                .append(", digestAlg=").append('\'').append(digestAlg).append('\'')
                .append(", digest=").append('\'').append(digest).append('\'')
                .append(", keyAlg=").append('\'').append(keyAlg).append('\'')
                .append(", key=").append('\'').append(key).append('\'')
                .append(", size=").append('\'').append(size).append('\'')
                .append('}');

        return builder.toString();
    }

    /**
     * FOTAInfo构造器.Builder.
     */
    public static class Builder {

        /**
         * The firmware-check response to convert. It can be replaced to build another FOTAInfo
         * from the same Builder.
         */
        private DevCheckFWVerResp response;

        public Builder() {
        }

        public Builder setResponse(DevCheckFWVerResp response) {
            this.response = response;
            return this;
        }

        /**
         * 构造FOTAInfo.<br>
         */
        public FOTAInfo build() {
            // Without a response there is no information at all, so build returns null rather than
            // an object with needFOTA false.
            if (response == null) {
                return null;
            }
            FOTAInfo temp = new FOTAInfo();
            temp.setCurrentVersion(response.getVers());
            temp.setModel(response.getModel());

            DevCheckFWVerResp.Firmware firmware = response.getFirmware();
            // The presence of a firmware entry alone decides needFOTA; versions are not compared.
            // For example, a current vers 1.0 with a firmware entry of vers 1.0 still yields true.
            boolean needUpdate = firmware != null;
            temp.setNeedFOTA(needUpdate);
            // When false, only currentVersion, model and needFOTA are set. The other strings stay
            // null and the numbers stay 0.
            if (temp.isNeedFOTA()) {
                temp.setNewVersion(firmware.getVers());
                temp.setNewVersionDescription(firmware.getDesc());
                // The timeout and size are copied as given by the firmware entry.
                temp.setTimeoutInterval(firmware.getTimeout());
                temp.setSize(firmware.getSize());
                temp.setUpgradePackageURL(firmware.getUrl());
                temp.setDigestAlg(firmware.getDigestAlg());
                temp.setDigest(firmware.getDigest());
                temp.setKeyAlg(firmware.getKeyAlg());
                temp.setKey(firmware.getKey());
            }
            return temp;
        }
    }
}
