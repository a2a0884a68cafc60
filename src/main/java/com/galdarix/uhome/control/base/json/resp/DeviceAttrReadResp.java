/*
 * Reply to an attribute read: BasicOpResp supplies the shared reply fields, the parser fills value
 * from the JSON key value, and toString appends it after the parent's text.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * 读属性响应
 */
public class DeviceAttrReadResp extends BasicOpResp {

    @JsonKey(name = "value")
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "DeviceAttrReadResp{" +
            super.toString() +
            ", value='" + value + '\'' +
            '}';
    }
}
