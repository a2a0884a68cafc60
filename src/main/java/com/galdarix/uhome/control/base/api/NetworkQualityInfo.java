/*
 * Holds five network quality readings as plain ints: a signal strength, plus a round-trip time and
 * a packet loss rate for each of two hops, one local and one remote. Each field is read and
 * written through its own getter and setter, and toString prints them all. No units are fixed
 * here, and nothing ties the fields together.
 */
package com.galdarix.uhome.control.base.api;

/**
 * 网络质量信息
 *
 */
public class NetworkQualityInfo {

    /**
     * 描述了AP的信号强度
     */
    private int strength;
    /**
     * 描述了APP与AP之间的通路往返一次时间。
     */
    private int localRoundTripTime;
    /**
     * APP至AP的丢包率。
     */
    private int localPacketLossRate;
    /**
     * 描述了AP与云端之间的通路往返一次时间。
     */
    private int remoteRoundTripTime;
    /**
     * AP至云端的丢包率。
     */
    private int remotePacketLossRate;

    public int getStrength() {
        return strength;
    }

    /**
     * Stores any int with no range check. A field never set reads back as 0, the int default, so 0
     * cannot be told apart from unset.
     */
    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getLocalRoundTripTime() {
        return localRoundTripTime;
    }

    public void setLocalRoundTripTime(int localRoundTripTime) {
        this.localRoundTripTime = localRoundTripTime;
    }

    public int getLocalPacketLossRate() {
        return localPacketLossRate;
    }

    public void setLocalPacketLossRate(int localPacketLossRate) {
        this.localPacketLossRate = localPacketLossRate;
    }

    public int getRemoteRoundTripTime() {
        return remoteRoundTripTime;
    }

    public void setRemoteRoundTripTime(int remoteRoundTripTime) {
        this.remoteRoundTripTime = remoteRoundTripTime;
    }

    public int getRemotePacketLossRate() {
        return remotePacketLossRate;
    }

    public void setRemotePacketLossRate(int remotePacketLossRate) {
        this.remotePacketLossRate = remotePacketLossRate;
    }

    @Override
    public String toString() {
        // Prints all five fields in declaration order. For example, with only strength set to 3,
        // the output is NetworkQualityInfo{strength=3, localRoundTripTime=0,
        // localPacketLossRate=0, remoteRoundTripTime=0, remotePacketLossRate=0}.
        return "NetworkQualityInfo{" +
                "strength=" + strength +
                ", localRoundTripTime=" + localRoundTripTime +
                ", localPacketLossRate=" + localPacketLossRate +
                ", remoteRoundTripTime=" + remoteRoundTripTime +
                ", remotePacketLossRate=" + remotePacketLossRate +
                '}';
    }
}
