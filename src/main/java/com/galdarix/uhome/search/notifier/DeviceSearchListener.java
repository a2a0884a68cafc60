/*
 * Callbacks that SearchManager invokes on each registered listener, one method per post method it
 * offers.
 */
package com.galdarix.uhome.search.notifier;

import com.galdarix.uhome.usdk.base.api.DeviceInfo;

public interface DeviceSearchListener {
    void onDeviceInfo(String search, DeviceInfo info);

    void onDeviceDelete(String search, String devId, int reason);

    void onSmartConfigAck(String devId, int seed, String uplusId);

    /**
     * The first argument is the update's wifiMac or bdAddress, not its devId.
     */
    void onDeviceFound(String devId, String bleDevId, String name, int typeMain, int typeMinor, String proCode, int accessoryWifi, int rssi, int triggerConfigurable);

    void onConfigDeviceDelete(String devId, int reason);
}
