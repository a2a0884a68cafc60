/*
 * Single-method listener that receives the id of a deleted device.
 */
package com.galdarix.uhome.usdk.api.interfaces;

/**
 * 设备删除监听.
 */
public interface DeviceDeleteListener {
    void onDeviceDel(String deviceId);
}
