/*
 * Response model that adds one integer, bound to the JSON key smartlinkErrNo, to BasicResp. Its
 * toString prints that integer after the inherited sn, errNo and reason, for log output.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public class ConfigGetSmartlinkErrNoResp extends BasicResp {

    @JsonKey(name = "smartlinkErrNo")
    private int smartlinkErrNo;

    public int getSmartlinkErrNo() {
        return smartlinkErrNo;
    }

    public void setSmartlinkErrNo(int smartlinkErrNo) {
        this.smartlinkErrNo = smartlinkErrNo;
    }

    @Override
    public String toString() {
        return "ConfigGetSmartlinkErrNoResp{" +
                "sn=" + getSn() +
                ", errNo=" + getErrNo() +
                ", reason=" + getReason() +
                ", smartlinkErrNo=" + smartlinkErrNo +
                '}';
    }
}
