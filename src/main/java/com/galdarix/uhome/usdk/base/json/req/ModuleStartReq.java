/*
 * Request body that starts the native module, carrying a client id, the address profiles come
 * from, and the local directory they are saved in. SDKBaseService fills all three from
 * ServiceConfig, attaches the native sender and submits it, and buildJson nests the annotated
 * fields under module_start_req.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class ModuleStartReq extends BasicReq {

    @JsonKey(name = "clientId")
    private String clientId;

    @JsonKey(name = "profileUrl")
    private String profileUrl;

    @JsonKey(name = "profileSavePath")
    private String profileSavePath;

    /**
     * The root object has exactly one key, module_start_req, whose value is the object JsonHelper
     * builds from this request's annotated fields.
     */
    @Override
    public String buildJson() {
        JsonObject rootObject = new JsonObject();
        JsonObject detailObject = JsonHelper.toJsonObject(this);
        rootObject.put("module_start_req", detailObject);
        return rootObject.toJsonString();
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getProfileSavePath() {
        return profileSavePath;
    }

    public void setProfileSavePath(String profileSavePath) {
        this.profileSavePath = profileSavePath;
    }

    @Override
    public String toString() {
        return "ModuleStartReq{" + super.toString() +
                ", clientId=" + clientId + ", profileUrl=" + profileUrl +
                ", profileSavePath=" + profileSavePath + "}";
    }
}
