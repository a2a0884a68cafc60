/*
 * Attribute-write variant of DeviceAttrWriteReq with an extra int from. buildJson nests the
 * serialized object under the inline key noumenon_device_attr_write_req.
 */
package com.galdarix.uhome.control.noumenon.request;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;

/**
 * for noumenon device.
 */
public class NoumenonDeviceAttrWriteReq extends DeviceAttrWriteReq {

    /**
     * Defaults to 0 when never set.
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
        json.put("noumenon_device_attr_write_req", JsonHelper.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        // Parent fields come from super.toString(), followed by from.
        return "NoumenonDeviceAttrWriteReq{" +
                super.toString() +
                ", from=" + from +
                "}";
    }
}
