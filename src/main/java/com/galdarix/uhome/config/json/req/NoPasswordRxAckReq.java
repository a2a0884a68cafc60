/*
 * Request model for the rx ack step of no-password configuration: the setters fill devId, typeId
 * and timeout, and buildJson serialises the whole object with JsonHelper and wraps it under the
 * ProtocolConst.REQ_NO_PASS_RX_ACK key. toString prints the same fields plus the sn from BasicReq.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * No-password config request: listen for the rx ack of one device for timeout seconds. RxAckSender
 * hands its sn, devId, typeId and timeout to the native startRxAck.
 */
public class NoPasswordRxAckReq extends BasicReq {

    @JsonKey(name = "devId")
    private String devId;
    @JsonKey(name = "typeId")
    private String typeId;
    /**
     * Number of seconds to listen; it is not checked, so 0 or a negative value is passed on as is.
     */
    @JsonKey(name = "timeout")
    private int timeout;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String buildJson() {
        // Builds a fresh wrapper on each call, so the text reflects the fields as they are at the
        // time of the call.
        JsonObject object = new JsonObject();
        // Output shape is {"nopassword_rx_ack_req": {...}}.
        object.put(ProtocolConst.REQ_NO_PASS_RX_ACK, JsonHelper.toJson(this));
        return object.toJsonString();
    }

    @Override
    public String toString() {
        return "NoPasswordRxAckReq{" +
                "sn=" + getSn() +
                ", devId=" + devId +
                ", typeId=" + typeId +
                ", timeout=" + timeout +
                '}';
    }
}
