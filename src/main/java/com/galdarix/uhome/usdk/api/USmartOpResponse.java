/*
 * Builds a SmartOpRsp for a request serial number, converting USmartPair lists into
 * SmartDevicePair lists on the way in, and exposes the inner response through getResponse.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.api.SmartOpRsp;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class USmartOpResponse {

    private SmartOpRsp response;

    public USmartOpResponse(int reqSn) {
        response = new SmartOpRsp(reqSn);
    }

    public void setPairList(ArrayList<USmartPair> pairList) {
        // A null list becomes an empty pair list through toSmartPairs.
        response.setPairList(DeviceAndPairUtils.toSmartPairs(pairList));
    }


    public void setResult(int result) {
        response.setResult(result);
    }

    public SmartOpRsp getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "USmartOpRsp{" +
                "ReqSn=" + response.getReqSn() +
                ",Result=" + response.getResult() +
                ",PairList=" + response.getPairList() + "}";
    }

}
