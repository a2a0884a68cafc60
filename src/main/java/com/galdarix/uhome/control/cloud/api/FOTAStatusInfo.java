/*
 * An immutable pair of an integer upgrade status and a uSDKError describing any upgrade error. It
 * is handed to FOTAStatusListener.onFOTAStatus and to fetchFotaStatus callbacks.
 */
package com.galdarix.uhome.control.cloud.api;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * 升级状态信息.
 */
public class FOTAStatusInfo {

    /**
     * 当前升级状态.
     */
    private final int upgradeStatus;

    /**
     * 当前升级错误消息.
     */
    private final uSDKError upgradeErrorInfo;

    /**
     * 构造器.
     *
     * @param upgradeStatus    升级状态.
     * @param upgradeErrorInfo 升级错误信息.
     */
    public FOTAStatusInfo(int upgradeStatus, uSDKError upgradeErrorInfo) {
        super();

        this.upgradeStatus = upgradeStatus;
        this.upgradeErrorInfo = upgradeErrorInfo;
    }

    /**
     * 获取升级状态
     */
    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    /**
     * 获取错误信息
     */
    public uSDKError getUpgradeErrorInfo() {
        return upgradeErrorInfo;
    }

    @Override
    public String toString() {
        // The error is printed through its own toString, or as null when no error object was
        // given.
        return "FOTAStatusInfo{" +
                "upgradeStatus=" + upgradeStatus +
                ", upgradeErrorInfo=" + upgradeErrorInfo +
                '}';
    }
}
