/*
 * Carries an online-state query response that adds module and state strings, read from the JSON
 * keys of the same name.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * 设备在线状态查询响应
 */
public class DeviceStateResp extends BasicDeviceResp {

    /**
     * The class has no getters for these fields; the JSON mapping fills them and toString shows
     * them.
     */
    @JsonKey(name = "module")
    private String module;
    @JsonKey(name = "state")
    private String state;

    @Override
    public String toString() {
        return "DeviceStateResp{" +
            super.toString() +
            "module='" + module + '\'' +
            ", state='" + state + '\'' +
            '}';
    }
}
