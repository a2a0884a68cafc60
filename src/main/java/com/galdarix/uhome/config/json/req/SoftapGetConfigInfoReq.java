/*
 * Request for a device's SoftAP configuration info that carries only a trace id beyond the base
 * fields. buildJson nests the serialised object under softap_get_config_info_req, and
 * ConfigProtocol pairs this class with SoftapGetConfigInfoResp.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class SoftapGetConfigInfoReq extends BasicReq {

    @JsonKey(name = "traceId")
    private String traceId;

    /**
     * Returns null when unset, unlike the null-to-empty getters of SoftapConfigReq.
     */
    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String buildJson() {
        JsonObject object = new JsonObject();
        object.put(ProtocolConst.REQ_SOFTAP_APLIST_GET, JsonHelper.toJson(this));
        return object.toJsonString();
    }

    @Override
    public String toString() {
        return "SoftapGetConfigInfoReq{" +
                "sn=" + getSn() +
                ",traceId=" + traceId +
                '}';
    }

}
