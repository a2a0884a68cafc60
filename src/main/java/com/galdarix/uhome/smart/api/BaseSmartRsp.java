/*
 * Holds the answer to a numbered request. The serial number is fixed when the object is built and
 * has no setter, while the integer result stays 0 until setResult is called.
 */
package com.galdarix.uhome.smart.api;

public class BaseSmartRsp {
    private int reqSn;

    private int result;

    public BaseSmartRsp(int reqSn) {
        this.reqSn = reqSn;
    }

    public int getReqSn() {
        return reqSn;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "BaseSmartRsp{" +
                ", mReqSn=" + reqSn +
                ", mResult=" + result +
                '}';
    }
}
