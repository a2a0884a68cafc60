/*
 * Lets a scan report a configurable device when it is found and when it drops out.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.ConfigurableDevice;

/**
 * Devices waiting for configuration, as a scan finds and loses them.
 */
public interface IDeviceScanListener {
    void onDeviceScanned(ConfigurableDevice device);

    void onDeviceRemoved(ConfigurableDevice device);
}
