/*
 * Builds the request that asks for a device's firmware-update status. It adds a timeout and a
 * trace id to what BasicDeviceReq already holds, and buildJson wraps the serialized object under
 * one root key.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class FetchFotaStatusReq extends BasicDeviceReq {
    @JsonKey(name = "timeout")
    private int timeout;
    @JsonKey(name = "traceId")
    private String traceId;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String buildJson() {
        JsonObject root = new JsonObject();
        // The whole object is serialized and nested under device_get_fota_status_req, so the
        // resulting string has that single top-level key.
        root.put("device_get_fota_status_req", JsonHelper.serialize(this));
        return root.toJsonString();
    }
}
