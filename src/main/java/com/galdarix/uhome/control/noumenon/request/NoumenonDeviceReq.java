/*
 * Generic noumenon request built directly on BasicDeviceReq rather than on an attribute or
 * operation request, carrying an int type and an int from. buildJson wraps the serialized object
 * under the literal key noumenon_device_req.
 */
package com.galdarix.uhome.control.noumenon.request;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class NoumenonDeviceReq extends BasicDeviceReq {

    /**
     * Both type and from are plain ints that default to 0, and this class enforces no set of
     * allowed values.
     */
    @JsonField(name = "type")
    private int type;

    @JsonField(name = "from")
    private int from;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
        json.put("noumenon_device_req", JsonHelper.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        return "NoumenonDeviceReq{" +
                super.toString() +
                ", type=" + type +
                ", from=" + from +
                "}";
    }
}
