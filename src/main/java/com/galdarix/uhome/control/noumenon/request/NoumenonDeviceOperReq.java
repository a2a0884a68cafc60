/*
 * Operation request variant that extends DeviceOperReq with two ints, len and from. buildJson
 * nests the JsonHelper serialization of this object under the inline key noumenon_device_oper_req.
 */
package com.galdarix.uhome.control.noumenon.request;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;

/**
 * for noumenon device.
 */
public class NoumenonDeviceOperReq extends DeviceOperReq {

    /**
     * len is supplied by the caller and is not derived from any payload in this class; if unset it
     * stays 0.
     */
    @JsonField(name = "len")
    private int len;

    @JsonField(name = "from")
    private int from;

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String buildJson() {
        JsonObject json = new JsonObject();
        json.put("noumenon_device_oper_req", JsonHelper.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        return "NoumenonDeviceOperReq{" +
                super.toString() +
                ", len=" + len +
                ", from=" + from +
                "}";
    }
}
