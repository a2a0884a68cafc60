/*
 * Mutable holder for one target's ping outcome, filled in by Pinger as it parses that target's
 * ping output and handed to the caller in the result list. Numeric fields stay at zero until the
 * matching summary or rtt line has been parsed, so an aborted run can leave them unset.
 */
package com.galdarix.library.common.ping;

import java.util.HashMap;
import java.util.Map;

public class PingResult {

    //    ping address
    private String url;
    //    send packet count
    private int sendCount;
    //    receive packet count
    private int receiveCount;
    //    packet loss rate
    private double packetLossRate;
    //    the fastest time consuming
    private double fastestTimeCost;
    //    the slowest time consuming
    private double slowestTimeCost;
    //    average time cost
    private double averageTimeCost;
    //    the size of pingPkt
    private int packetLength;
    //    ping sequenceId corresponds to the results
    private Map<Integer, SinglePingResult> sequenceNumber2Result = new HashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Taken from the leading number of the 'packets transmitted' summary line, not from counting
     * replies.
     */
    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getReceiveCount() {
        return receiveCount;
    }

    public void setReceiveCount(int receiveCount) {
        this.receiveCount = receiveCount;
    }

    /**
     * A fraction from 0 to 1: the parsed percent is divided by 100, so '10% packet loss' gives
     * 0.1.
     */
    public double getPacketLossRate() {
        return packetLossRate;
    }

    public void setPacketLossRate(double packetLossRate) {
        this.packetLossRate = packetLossRate;
    }

    /**
     * The min value of the rtt summary line, in milliseconds.
     */
    public double getFastestTimeCost() {
        return fastestTimeCost;
    }

    public void setFastestTimeCost(double fastestTimeCost) {
        this.fastestTimeCost = fastestTimeCost;
    }

    public double getSlowestTimeCost() {
        return slowestTimeCost;
    }

    public double getAverageTimeCost() {
        return averageTimeCost;
    }

    public void setSlowestTimeCost(double slowestTimeCost) {
        this.slowestTimeCost = slowestTimeCost;
    }

    public void setAverageTimeCost(double averageTimeCost) {
        this.averageTimeCost = averageTimeCost;
    }

    /**
     * The configured total packet length; the ping command receives 8 less, so the default 64
     * becomes -s 56.
     */
    public int getPacketLength() {
        return packetLength;
    }

    public void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    /**
     * Returns the live map that Pinger writes into, keyed by icmp_seq; a repeated sequence number
     * replaces the earlier entry, and the map's size drives progress.
     */
    public Map<Integer, SinglePingResult> getSequenceNumber2Result() {
        return sequenceNumber2Result;
    }

    public void setSequenceNumber2Result(Map<Integer, SinglePingResult> sequenceNumber2Result) {
        this.sequenceNumber2Result = sequenceNumber2Result;
    }

    /**
     * Includes every per-sequence entry through SinglePingResult.toString, so the text grows with
     * the packet count.
     */
    @Override
    public String toString() {
        return "PingResult{" +
                "url='" + url + '\'' +
                ", sendCount=" + sendCount +
                ", receiveCount=" + receiveCount +
                ", packetLossRate=" + packetLossRate +
                ", fastestTimeCost=" + fastestTimeCost +
                ", slowestTimeCost=" + slowestTimeCost +
                ", averageTimeCost=" + averageTimeCost +
                ", packetLength=" + packetLength +
                ", sequenceNumber2Result=" + sequenceNumber2Result +
                '}';
    }
}
