/*
 * Request body that changes the native log level; buildJson nests the serialized fields, including
 * the integer logLevel, under set_log_level_req.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class SetLogLevelReq extends BasicReq {

    /**
     * Stored as given with no range check, so any int, including a negative one, goes into the
     * JSON unchanged.
     */
    @JsonKey(name = "logLevel")
    private int logLevel;

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public String buildJson() {
        JsonObject rootObject = new JsonObject();
        JsonObject detailObject = JsonHelper.toJsonObject(this);
        rootObject.put("set_log_level_req", detailObject);
        return rootObject.toJsonString();
    }

    @Override
    public String toString() {
        return "SetLogLevelReq{" + super.toString() +
                ", logLevel=" + logLevel + "}";
    }
}
