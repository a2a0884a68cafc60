/*
 * Base class for responses. It carries the sn, errNo and reason JSON fields and, when handled,
 * passes itself to the ResponseDispatcher singleton.
 */
package com.galdarix.uhome.usdk.base.json;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.notify.ResponseDispatcher;

public class BasicResp extends InComing {

    @JsonKey(name = "sn")
    private int sn;
    @JsonKey(name = "errNo")
    private int errNo;
    @JsonKey(name = "reason")
    private int reason;

    /**
     * ProtocolProcessor.createResponseByErrorConst relies on a no-arg constructor through
     * newInstance; sn and reason then stay 0.
     */
    public BasicResp(){ }

    /**
     * Responses built with this constructor always have reason 0.
     */
    public BasicResp(int sn, int errNo) {
        this.sn = sn;
        this.errNo = errNo;
        this.reason = 0;
    }

    @Override
    public void handle() {
        ResponseDispatcher.getInstance().onResponse(this);
    }
    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "BasicResp{" +
                "sn=" + sn +
                ", errNo=" + errNo +
                ", reason=" + reason +
                '}';
    }
}
