/*
 * Contract for Wi-Fi event listeners; implementations register through
 * NotifyDispatcher.addWifiNotifier and get each callback from its Wi-Fi dispatch loops.
 */
package com.galdarix.uhome.smart.notify;

public interface WifiNotifier {

    void onWifiScanStatus(int status, int from);

    void onWifiDelDevice(String wifiMac, int from);

    void onWifiAddDevice(String wifiMac, String softApName, int mainType, int middleType, int from);

    void onWifiConnectState(int status, int from);

    void onWifiResult(int result, int from);
}
