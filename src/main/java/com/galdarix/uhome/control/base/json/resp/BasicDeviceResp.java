/*
 * Response base that adds the code and span keys, both kept as strings, to the BasicResp fields.
 * It is not abstract, so it can be created without a subclass.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Base of the device responses: adds the device status code and the span the lower layer reports
 * to the BasicResp fields (sn, errNo, reason).
 */
public class BasicDeviceResp extends BasicResp {

    @JsonKey(name = "code")
    private String code;

    @JsonKey(name = "span")
    private String span;

    public BasicDeviceResp() {
        super();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSpan() {
        return span;
    }

    public void setSpan(String span) {
        this.span = span;
    }

    @Override
    public String toString() {
        // Nests the BasicResp text inside and then quotes code and span; unset values print as
        // null.
        return "BasicDeviceResp{" +
            super.toString() +
            ", code='" + code + '\'' +
            ", span='" + span + '\'' +
            '}';
    }
}
