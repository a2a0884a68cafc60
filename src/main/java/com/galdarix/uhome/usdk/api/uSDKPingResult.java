/*
 * Exposes a library PingResult under the SDK's own type by forwarding every getter and setter to
 * one wrapped instance. Setting a value here changes the wrapped object, and changes to that
 * object show up here. The per-sequence map is converted each way between SinglePingResult and
 * PingResultWrapper entries.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.ping.PingResult;
import com.galdarix.library.common.ping.SinglePingResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class uSDKPingResult {

    private PingResult pingResult;

    /**
     * Keeps the reference without copying it; passing null makes every accessor below throw
     * NullPointerException.
     */
    public uSDKPingResult(PingResult pingResult) {
        this.pingResult = pingResult;
    }

    /**
     * Starts from an empty library result, so the setters can fill it field by field.
     */
    public uSDKPingResult() {
        this.pingResult = new PingResult();
    }

    public String getUrl() {
        return pingResult.getUrl();
    }

    public void setUrl(String url) {
        pingResult.setUrl(url);
    }

    public int getSendCount() {
        return pingResult.getSendCount();
    }

    public void setSendCount(int sendCount) {
        pingResult.setSendCount(sendCount);
    }

    public int getReceiveCount() {
        return pingResult.getReceiveCount();
    }

    public void setReceiveCount(int receiveCount) {
        pingResult.setReceiveCount(receiveCount);
    }

    public double getPacketLossRate() {
        return pingResult.getPacketLossRate();
    }

    public void setPacketLossRate(double packetLossRate) {
        pingResult.setPacketLossRate(packetLossRate);
    }

    public double getFastestTimeCost() {
        return pingResult.getFastestTimeCost();
    }

    public void setFastestTimeCost(double fastestTimeCost) {
        pingResult.setFastestTimeCost(fastestTimeCost);
    }

    public double getSlowestTimeCost() {
        return pingResult.getSlowestTimeCost();
    }

    public double getAverageTimeCost() {
        return pingResult.getAverageTimeCost();
    }

    public void setSlowestTimeCost(double slowestTimeCost) {
        pingResult.setSlowestTimeCost(slowestTimeCost);
    }

    public void setAverageTimeCost(double averageTimeCost) {
        pingResult.setAverageTimeCost(averageTimeCost);
    }

    public int getPacketLength() {
        return pingResult.getPacketLength();
    }

    public void setPacketLength(int packetLength) {
        pingResult.setPacketLength(packetLength);
    }

    /**
     * Builds a new HashMap on each call, wrapping each SinglePingResult under the same sequence
     * key, so adding or removing entries in the returned map leaves the wrapped result unchanged.
     * A null source map gives null rather than an empty map.
     */
    public Map<Integer, PingResultWrapper> getSequenceNumber2Result() {
        Map<Integer, SinglePingResult> sequenceNumber2Result = pingResult.getSequenceNumber2Result();
        if (null == sequenceNumber2Result) {
            return null;
        } else {
            Map<Integer, PingResultWrapper> sdkSequenceNumber2Result = new HashMap<>();
            Set<Integer> keySet = sequenceNumber2Result.keySet();
            for (Integer key : keySet) {
                sdkSequenceNumber2Result.put(key, new PingResultWrapper(sequenceNumber2Result.get(key)));
            }
            return sdkSequenceNumber2Result;
        }
    }

    /**
     * Unwraps each entry through the wrapper's pingResult field and replaces the whole map. A null
     * argument leaves the existing map as it is, but a null value inside the map throws
     * NullPointerException.
     */
    public void setSequenceNumber2Result(Map<Integer, PingResultWrapper> sdkSequenceNumber2Result) {
        if (sdkSequenceNumber2Result != null) {

            Map<Integer, SinglePingResult> sequenceNumber2Result = new HashMap<>();
            Set<Integer> keySet = sdkSequenceNumber2Result.keySet();
            for (Integer key : keySet) {
                sequenceNumber2Result.put(key, sdkSequenceNumber2Result.get(key).pingResult);
            }
            pingResult.setSequenceNumber2Result(sequenceNumber2Result);
        }
    }

    @Override
    public String toString() {
        return pingResult.toString();
    }
}
