/*
 * Extends the base response with a list of name and value pairs that is null until setPairList
 * runs. Its toString prints only that list, leaving out the inherited serial number and result.
 */
package com.galdarix.uhome.smart.api;

import java.util.ArrayList;

public class SmartOpRsp extends BaseSmartRsp {
    private ArrayList<SmartDevicePair> pairList;

    public SmartOpRsp(int reqSn) {
        super(reqSn);
    }

    public ArrayList<SmartDevicePair> getPairList() {
        return pairList;
    }

    public void setPairList(ArrayList<SmartDevicePair> pairList) {
        this.pairList = pairList;
    }

    @Override
    public String toString() {
        return "SmartOpRsp{" +
                "mPairList=" + pairList +
                '}';
    }
}
