/*
 * Builds a SmartReadRsp for a request serial number, sets its value and result code, and exposes
 * it through getResponse; toString prints serial, value and result.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.api.SmartReadRsp;

@SuppressWarnings("unused")
public class USmartReadResponse {
    private SmartReadRsp response;

    public USmartReadResponse(int reqSn) {
        response = new SmartReadRsp(reqSn);
    }

    public void setValue(String value) {
        response.setValue(value);
    }

    public void setResult(int result) {
        response.setResult(result);
    }

    public SmartReadRsp getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "USmartReadRsp{" +
                "ReqSn=" + response.getReqSn() +
                ",Value=" + response.getValue() +
                ",Result=" + response.getResult() + "}";
    }

}
