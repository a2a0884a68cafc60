/*
 * Wraps a BaseSmartRsp tied to a request serial number; the result set here is stored in it, and
 * getResponse hands it back to the smart layer.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.api.BaseSmartRsp;

/**
 * 智能接口响应.
 */
public class SmartResponse {
    private BaseSmartRsp smartResponse;

    public SmartResponse(int sn) {
        smartResponse = new BaseSmartRsp(sn);
    }

    public void setResult(int result) {
        smartResponse.setResult(result);
    }

    public int getResult() {
        return smartResponse.getResult();
    }

    public BaseSmartRsp getResponse() {
        return smartResponse;
    }

    @Override
    public String toString() {
        // Both values are read from the wrapped response.
        return "UBaseSmartRsp{ReqSn=" + smartResponse.getReqSn() + ",Result=" + smartResponse.getResult() + "}";
    }
}
