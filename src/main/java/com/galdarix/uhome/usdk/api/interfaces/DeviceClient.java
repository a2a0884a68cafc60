/*
 * Contract for device traffic keyed by device id: requests and queries that return typed response
 * objects, plus void calls that push status or data.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.SmartResponse;
import com.galdarix.uhome.usdk.api.USmartOpResponse;
import com.galdarix.uhome.usdk.api.USmartPair;
import com.galdarix.uhome.usdk.api.USmartReadResponse;

import java.util.List;

/**
 * 设备客户端.
 */
public interface DeviceClient {

    public SmartResponse sendRequest(String deviceId, int type, String request, String token);

    public USmartOpResponse sendBatchRequest(String deviceId, int type, String request, List<USmartPair> pairs);

    public USmartReadResponse queryInfo(String deviceId, int type, String request);

    public void setDeviceStatus(String deviceId, int type, int status);

    public void sendData(String deviceId, String data, byte[] bytes);

    public void updateDeviceStatus(String deviceId, int status, int errorCode);
}
