package com.galdarix.uhome.control.local.api;

/**
 * OTA状态
 * <p>Package com.galdarix.uhome.control.local.api</p>
 */

public enum uSDKOTAStatus {

    /**
     * 发送升级包时的状态
     */
    sendUpgradePackage,
    /**
     * 模组重启
     */
    moduleRestart
}
