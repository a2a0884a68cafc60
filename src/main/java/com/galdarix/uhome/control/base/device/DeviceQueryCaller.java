package com.galdarix.uhome.control.base.device;

import com.galdarix.uhome.control.base.api.NetworkQualityInfo;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ICallback;

public interface DeviceQueryCaller {
    /**
     * Result arrives asynchronously through the callback; requestID is passed along so the request
     * can be matched to its reply.
     */
    void queryDeviceInfo(String deviceId, int requestID, Trace trace, ICallback<NetworkQualityInfo> callback);
}
