/*
 * Names the attribute-write response, which reuses every field of BasicOpResp and only wraps its
 * toString text.
 */
package com.galdarix.uhome.control.base.json.resp;

/**
 * 写属性响应
 */
public class DeviceAttrWriteResp extends BasicOpResp {
    @Override
    public String toString() {
        return "DeviceAttrWriteResp{" +
            super.toString() +
            '}';
    }
}
