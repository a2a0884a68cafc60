/*
 * Read-only wrapper that forwards each getter and toString to a NetworkQualityInfo. A null
 * argument is replaced with a default-constructed instance, so no accessor can hit a null. The
 * protected constructor limits creation to this package and subclasses.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.NetworkQualityInfo;

public class uSDKNetworkQualityInfo {
    private NetworkQualityInfo info;

    protected uSDKNetworkQualityInfo(NetworkQualityInfo info) {
        this.info = info;
        if (info == null) {
            uSDKLogger.i("create uSDKNetworkQualityInfo with null NetworkQualityInfo");
            this.info = new NetworkQualityInfo();
        }
    }

    /**
     * Passed through unchanged; its units and range are whatever NetworkQualityInfo reports.
     */
    public int getStrength() {
        return info.getStrength();
    }

    /**
     * 本地网络隧道往返时间
     */
    public int getLocalRoundTripTime() {
        return info.getLocalRoundTripTime();
    }

    /**
     * 本地网络隧道丢包率
     */
    public int getLocalPacketLossRate() {
        return info.getLocalPacketLossRate();
    }

    /**
     * 远程网络隧道往返时间
     */
    public int getRemoteRoundTripTime() {
        return info.getRemoteRoundTripTime();
    }

    /**
     * 远程网络隧道丢包率
     */
    public int getRemotePacketLossRate() {
        return info.getRemotePacketLossRate();
    }

    @Override
    public String toString() {
        return info.toString();
    }
}
