/*
 * Read-only holder pairing an uSDKOTAStatus with a float upgrade progress; it exposes only getters
 * and a toString that prints both fields, with no constructor or setter to fill them.
 */
package com.galdarix.uhome.control.local.api;

public class uSDKOTAStatusInfo {

    /**
     * Ota状态
     */
    private uSDKOTAStatus upgradeStatus;

    /**
     * 升级进度
     */
    private float upgradeProgress;

    public uSDKOTAStatus getUpgradeStatus() {
        return upgradeStatus;
    }

    public float getUpgradeProgress() {
        return upgradeProgress;
    }

    @Override
    public String toString() {
        return "uSDKOTAStatusInfo{" +
                "upgradeStatus=" + upgradeStatus +
                ", upgradeProgress=" + upgradeProgress +
                '}';
    }
}
