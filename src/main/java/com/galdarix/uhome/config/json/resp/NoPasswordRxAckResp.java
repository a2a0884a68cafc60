/*
 * Response model that adds only scm to the sn, errNo and reason of BasicResp; toString prints all
 * four.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to the no-password rx ack request; scm is the config mode passed on to the caller as the
 * "scm" extra.
 */
public class NoPasswordRxAckResp extends BasicResp {

    /**
     * Kept as the string received; it stays null unless set.
     */
    @JsonKey(name = "scm")
    private String scm;

    public String getScm() {
        return scm;
    }

    public void setScm(String scm) {
        this.scm = scm;
    }

    @Override
    public String toString() {
        return "NoPasswordRxAckResp{" +
                "sn=" + getSn() +
                ", errNo=" + getErrNo() +
                ", reason=" + getReason() +
                ", scm=" + scm +
                '}';
    }
}
