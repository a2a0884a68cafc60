/*
 * JSON response model that adds three fields, bound by @JsonKey to errInfo, error and uplusId, to
 * the BasicResp fields. BleConfigManager casts each final BLE configuration response to this type
 * and reads uplusId for the success callback.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public class BleConfigResp extends BasicResp {

    @JsonKey(name = "errInfo")
    private String errInfo;

    /**
     * Secondary code. BleConfigManager maps it through ErrorConst only when errNo is -935.
     */
    @JsonKey(name = "error")
    private int error;

    @JsonKey(name = "uplusId")
    private String uplusId;

    public String getErrInfo() {
        return errInfo;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    @Override
    public String toString() {
        return "BleConfigResp{"
                + super.toString()
                + ",errInfo=" + errInfo
                + ",error=" + error
                + ",uplusId=" + uplusId
                + "}";
    }
}
