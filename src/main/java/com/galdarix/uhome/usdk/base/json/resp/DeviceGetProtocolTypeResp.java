/*
 * Response to the protocol-type query, adding the numeric protocol type to the base result fields.
 */
package com.galdarix.uhome.usdk.base.json.resp;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public class DeviceGetProtocolTypeResp extends BasicResp {

    /**
     * SDKBaseService maps 1 to APP_PROT_STD and every other value to APP_PROT_SIXID.
     */
    @JsonKey(name = "deviceProtocolType")
    private int deviceProtocolType;

    public int getDeviceProtocolType() {
        return deviceProtocolType;
    }

    public void setDeviceProtocolType(int deviceProtocolType) {
        this.deviceProtocolType = deviceProtocolType;
    }

    @Override
    public String toString() {
        return "DeviceGetProtocolTypeResp{" + super.toString() + '}';
    }
}
