package com.galdarix.uhome.smart.api.interfaces;

import com.galdarix.uhome.smart.api.BaseSmartRsp;
import com.galdarix.uhome.smart.api.SmartDevicePair;
import com.galdarix.uhome.smart.api.SmartOpRsp;
import com.galdarix.uhome.smart.api.SmartReadRsp;

import java.util.List;

/**
 * Implemented per device and attached through SmartDevice.setDeviceListener. The return values
 * carry the reply for the matching request.
 */
public interface DeviceListener2 {

    BaseSmartRsp sendRequest(String uri, int timeout, String method, String param);

    SmartOpRsp sendPairsRequest(String cmd, int timeout, String describe, List<SmartDevicePair> param);

    SmartReadRsp readValue(String cmd, int timeout, String param);

    void writeValue(String cmd, int timeout, int value);

    void sendRawData(String cmd, String data, byte[] des);

    /**
     * Status push from the service side; id and state are passed through as given.
     */
    void notifyStatus(String data, int id, int state);
}
