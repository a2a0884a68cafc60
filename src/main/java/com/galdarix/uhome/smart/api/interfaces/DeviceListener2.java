/*
 * Implemented by whatever object a SmartDevice is given as its listener. Three methods answer a
 * request by returning a response object, and each receives an sn of the kind every response
 * constructor takes. writeValue, sendRawData and notifyStatus return nothing.
 */
package com.galdarix.uhome.smart.api.interfaces;

import com.galdarix.uhome.smart.api.BaseSmartRsp;
import com.galdarix.uhome.smart.api.SmartDevicePair;
import com.galdarix.uhome.smart.api.SmartOpRsp;
import com.galdarix.uhome.smart.api.SmartReadRsp;

import java.util.List;

public interface DeviceListener2 {

    BaseSmartRsp sendRequest(String deviceId, int sn, String name, String value);

    SmartOpRsp sendPairsRequest(String deviceId, int sn, String op, List<SmartDevicePair> pairs);

    SmartReadRsp readValue(String deviceId, int sn, String name);

    void writeValue(String deviceId, int err, int sn);

    void sendRawData(String deviceId, String type, byte[] data);

    /**
     * Status push from the service side; sn and result are passed through as given.
     */
    void notifyStatus(String deviceId, int sn, int result);
}
