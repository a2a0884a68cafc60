/*
 * Reply carrying a device's bind information as one info string from the JSON key info, added to
 * BasicDeviceResp's fields; the text is stored as received and is not parsed here.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * 设备绑定信息响应
 */
public class DeviceBindInfoResp extends BasicDeviceResp {

    @JsonKey(name = "info")
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // The bind info itself is left out of this text.
        return "DeviceBindInfoResp{" +
            super.toString() +
            '}';
    }
}
