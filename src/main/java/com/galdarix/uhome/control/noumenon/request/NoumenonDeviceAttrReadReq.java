/*
 * Attribute-read request for the noumenon path that adds an int from to what DeviceAttrReadReq
 * holds. buildJson nests the serialized object under the literal key
 * noumenon_device_attr_read_req, which is written inline rather than taken from ProtocolConst.
 */
package com.galdarix.uhome.control.noumenon.request;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;

/**
 * for noumenon device.
 */
public class NoumenonDeviceAttrReadReq extends DeviceAttrReadReq {

    /**
     * Stays 0 unless setFrom is called, since it is a primitive int.
     */
    @JsonField(name = "from")
    private int from;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String buildJson() {
        JsonObject json = new JsonObject();
        json.put("noumenon_device_attr_read_req", JsonHelper.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        return "NoumenonDeviceAttrReadReq{" +
                super.toString() +
                ", from=" + from +
                "}";
    }
}
