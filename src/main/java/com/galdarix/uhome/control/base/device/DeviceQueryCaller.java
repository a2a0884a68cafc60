package com.galdarix.uhome.control.base.device;

import com.galdarix.uhome.control.base.api.NetworkQualityInfo;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ICallback;

public interface DeviceQueryCaller {
    /**
     * Result arrives asynchronously through the callback; timeout is passed along as the request's
     * timeout.
     */
    void queryNetworkQuality(String deviceId, int timeout, Trace trace, ICallback<NetworkQualityInfo> callback);
}
