/*
 * Deprecated listener for ScanDevice found and lost events, registered through
 * SearchController.addScanListener.
 */
package com.galdarix.uhome.search.device;

@Deprecated
public interface DeviceScanListener {
    void onDeviceFound(ScanDevice dev);

    void onDeviceLost(ScanDevice device);
}
