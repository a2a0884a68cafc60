/*
 * Response model that adds one integer, read from the JSON key softapConfigMode, to BasicResp. Its
 * toString lists it after the inherited sn, errNo and reason for logging.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public class SoftapConfigResp extends BasicResp {

    @JsonKey(name = "softapConfigMode")
    private int softapConfigMode;

    public int getSoftapConfigMode() {
        return softapConfigMode;
    }

    public void setSoftapConfigMode(int softapConfigMode) {
        this.softapConfigMode = softapConfigMode;
    }

    @Override
    public String toString() {
        return "SoftapConfigResp{" +
                "sn=" + getSn() +
                ", errNo=" + getErrNo() +
                ", reason=" + getReason() +
                ", softapConfigMode=" + softapConfigMode +
                '}';
    }

}
