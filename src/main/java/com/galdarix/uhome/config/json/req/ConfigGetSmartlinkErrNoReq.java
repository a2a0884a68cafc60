/*
 * Request with no fields of its own that asks the device for its smartlink error number. buildJson
 * nests whatever JsonHelper serialises under config_get_smartlink_errno_req, and toString shows
 * only getSn().
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class ConfigGetSmartlinkErrNoReq extends BasicReq {

    @Override
    public String buildJson() {
        JsonObject object = new JsonObject();
        object.put(ProtocolConst.REQ_SMARTLINK_ERRINFO_GET, JsonHelper.toJson(this));
        return object.toJsonString();
    }

    @Override
    public String toString() {
        return "ConfigGetSmartlinkErrNoReq{" +
                "sn=" + getSn() +
                '}';
    }
}
