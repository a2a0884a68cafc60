/*
 * Request body that asks the native layer for one device's protocol type; it holds a single id and
 * serializes itself as one JSON object nested under device_get_protocol_type_req.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class DeviceGetProtocolTypeReq extends BasicReq {

    @JsonKey(name = "uplusId")
    private String uplusId;

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    /**
     * The root object has exactly one key, and its value is the object JsonHelper builds from this
     * request's annotated fields, so uplusId sits one level down.
     */
    @Override
    public String buildJson() {
        JsonObject rootObject = new JsonObject();
        JsonObject detailObject = JsonHelper.toJsonObject(this);
        rootObject.put("device_get_protocol_type_req", detailObject);

        return rootObject.toJsonString();
    }

    @Override
    public String toString() {
        return "DeviceGetProtocolTypeReq{" + super.toString() + "uplusId=" + uplusId + '}';
    }

}
