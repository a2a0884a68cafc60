/*
 * Pairs a request serial number with a device id. It does not extend BaseSmartRsp, so it has no
 * result field, and its serial number can be changed after construction.
 */
package com.galdarix.uhome.smart.api;

public class SmartBindWindowRsp {
    private int reqSn;

    /**
     * Null until setDevId runs, and stored as given, unlike SmartDevice, which upper-cases its id.
     */
    private String devId;

    public SmartBindWindowRsp(int reqSn) {
        this.reqSn = reqSn;
    }

    public int getReqSn() {
        return reqSn;
    }

    public void setReqSn(int reqSn) {
        this.reqSn = reqSn;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    @Override
    public String toString() {
        return "SmartBindWindowRsp{" +
                "mReqSn=" + reqSn +
                ", mDevId=" + devId +
                '}';
    }
}
