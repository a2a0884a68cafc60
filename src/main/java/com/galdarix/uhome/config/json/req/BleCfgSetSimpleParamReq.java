/*
 * Request carrying a module, trace id, BLE device id, device id and timeout for the BLE
 * simple-parameter command. The setters store values as given, with no checks, so null strings and
 * any timeout pass through. buildJson serialises the JsonKey-annotated fields with JsonHelper. It
 * nests the result under the ble_config_set_simple_param_req key, giving a single-key object of
 * the form {"ble_config_set_simple_param_req": {...}}.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class BleCfgSetSimpleParamReq extends BasicReq {

    @JsonKey(name = "module")
    private String module;
    @JsonKey(name = "traceId")
    private String traceId;
    @JsonKey(name = "bleDevId")
    private String bleDevId;
    @JsonKey(name = "devId")
    private String devId;
    /**
     * An int with no default set here, so it serialises as 0 unless setTimeout is called.
     */
    @JsonKey(name = "timeout")
    private int timeout;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String buildJson() {
        JsonObject object = new JsonObject();
        object.put(ProtocolConst.REQ_CFG_SET_SIMPLE_PARAM, JsonHelper.toJson(this));
        return object.toJsonString();
    }

    @Override
    public String toString() {
        // Puts super.toString() first, so base-class text comes before module= with no separator
        // between them.
        return "BleCfgSetSimpleParamReq{" +
                super.toString() +
                "module=" + module +
                ", traceId=" + traceId +
                ", bleDevId=" + bleDevId +
                ", devId=" + devId +
                ", timeout=" + timeout +
                '}';
    }
}
