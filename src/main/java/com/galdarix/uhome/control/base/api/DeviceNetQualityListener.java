package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * 设备网络质量
 *
 */
public interface DeviceNetQualityListener {
    /**
     * 设备网络质量
     *
     * @param errorConst    the code
     * @param signalQuality 信号强度
     * @param signalValue   信号强度值
     */
    void onDeviceNetQualityGet(ErrorConst errorConst, SignalQuality signalQuality, int signalValue);
}
