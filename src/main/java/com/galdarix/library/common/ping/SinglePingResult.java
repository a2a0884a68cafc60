/*
 * Holds one parsed reply from a ping run. Pinger sets only receiveTime and timeUse, so startTime
 * stays 0 and error stays null for results it produces.
 */
package com.galdarix.library.common.ping;

public class SinglePingResult {
    //    request start time
    private long startTime;
    //    receive response time
    private long receiveTime;
    //    time use (ms)
    private double timeUse;
    //    request error
    private String error;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Wall-clock milliseconds when the reply line was parsed, which comes after the reply arrived.
     */
    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    /**
     * Round-trip time in milliseconds, read from the line's time= field.
     */
    public double getTimeUse() {
        return timeUse;
    }

    public void setTimeUse(double timeUse) {
        this.timeUse = timeUse;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "SinglePingResult{" +
                "startTime=" + startTime +
                ", receiveTime=" + receiveTime +
                ", timeUse=" + timeUse +
                ", error='" + error + '\'' +
                '}';
    }
}
