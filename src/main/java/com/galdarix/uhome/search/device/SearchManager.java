/*
 * Singleton facade over three services: SearchService handles Wi-Fi search, BleSearchService
 * handles BLE search and SmartConfigManager handles the ACK receiver. Most methods forward
 * straight to one service. Listener registration and removal apply the same ControlListener to
 * both the Wi-Fi and the BLE service. The all-devices queries wrap DeviceStatusInfo.ALL_TYPE in a
 * one-element list and reuse the by-type queries. Results and errors come back from the services
 * unchanged.
 */
package com.galdarix.uhome.search.device;

import com.galdarix.uhome.search.service.BleSearchService;
import com.galdarix.uhome.search.service.SearchService;
import com.galdarix.uhome.search.service.SmartConfigManager;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.ArrayList;

/**
 * 设备搜索管理器
 */
public class SearchManager {

    /**
     * Routes Wi-Fi search, BLE search and the SmartLink ACK receiver to their own services.
     */
    private SearchManager() {
    }

    /**
     * Each field holds another service's shared instance, fetched once when the manager is
     * created.
     */
    private SearchService wifiSearchService = SearchService.getInstance();
    private SmartConfigManager smartConfigService = SmartConfigManager.getInstance();
    private BleSearchService bleSearchService = BleSearchService.getInstance();

    private static class ManagerHolder {

        /**
         * Built on the first getInstance call; JVM class initialization makes that happen once.
         */
        private static SearchManager INSTANCE = new SearchManager();
    }

    /**
     * 获取管理器实例
     */
    public static SearchManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    /**
     * 启动正常设备搜索
     *
     * @param callback - 成功或失败
     */
    public void startWifiSearch(ICallback<Void> callback) {
        wifiSearchService.startService(callback);
    }

    /**
     * 停止正常设备搜索
     *
     * @param callback - 成功或失败
     */
    public void stopWifiSearch(ICallback<Void> callback) {
        wifiSearchService.stopService(callback);
    }

    /**
     * 启动BLE设备搜索
     *
     * @param callback - 成功或失败
     */
    public void startBleSearch(ICallback<Void> callback) {
        bleSearchService.startControlScan(callback);
    }

    /**
     * 停止BLE设备搜索
     *
     * @param callback - 成功或失败
     */
    public void stopBleSearch(ICallback<Void> callback) {
        bleSearchService.stopControlScan(callback);
    }

    /**
     * 设置搜索监听器
     * @param searchListener - 回调监听
     */
    public void addSearchListener(ControlListener searchListener) {
        // The same listener is registered with both services, so removing it must also touch both,
        // as removeSearchListener does.
        wifiSearchService.addListener(searchListener);
        bleSearchService.addControlListener(searchListener);
    }

    /**
     * 移除搜索监听器
     * @param searchListener - 回调监听
     */
    public void removeSearchListener(ControlListener searchListener) {
        wifiSearchService.removeListener(searchListener);
        bleSearchService.removeControlListener(searchListener);
    }

    /**
     * 获取指定设备
     *
     * @param deviceId - 设备ID
     * @return 返回 <b>DeviceInfo</b>
     */
    public DeviceInfo getWifiDevice(String deviceId) {
        return wifiSearchService.getDevice(deviceId);
    }

    /**
     * 获取指定的BLE设备
     * @param deviceId - 设备ID
     * @return 返回<b>DeviceInfo</b>
     */
    public DeviceInfo getBleDevice(String deviceId) {
        return bleSearchService.findControlDevice(deviceId);
    }

    /**
     * 获取所有设备列表
     *
     * @return 返回 <b>DeviceInfo</b> 列表
     */
    public ArrayList<DeviceInfo> getAllWifiDevices() {
        // Capacity 1 fits the single ALL_TYPE entry; an all-types request travels the same path as
        // any other type filter.
        ArrayList<DeviceStatusInfo> typeList = new ArrayList<>(1);
        typeList.add(DeviceStatusInfo.ALL_TYPE);
        return getWifiDevicesByType(typeList);
    }

    /**
     * 获取所有BLE设备列表
     *
     * @return 返回<b>DeviceInfo</b>列表
     */
    public ArrayList<DeviceInfo> getAllBleDevices() {
        ArrayList<DeviceStatusInfo> typeList = new ArrayList<>(1);
        typeList.add(DeviceStatusInfo.ALL_TYPE);
        return getBleDevicesByType(typeList);
    }

    /**
     * 获取指定类型的设备列表
     *
     * @param typeMainList - 设备类型
     * @return
     * 返回 <b>DeviceInfo</b> 列表
     */
    public ArrayList<DeviceInfo> getWifiDevicesByType(ArrayList<DeviceStatusInfo> typeMainList) {
        // The list is passed through as given; any filtering by main type happens inside
        // SearchService, and the BLE variant does the same with BleSearchService.
        return wifiSearchService.getDevices(typeMainList);
    }

    /**
     * 获取指定类型的BLE设备列表
     * @param typeMainList - 设备类型
     * @return
     * 返回<b>DeviceInfo</b>列表
     */
    public ArrayList<DeviceInfo> getBleDevicesByType(ArrayList<DeviceStatusInfo> typeMainList) {
        return bleSearchService.getControlDevices(typeMainList);
    }


    public uSDKError registerAckReceiver(SearchReceiver receiver) {
        return smartConfigService.registerReceiver(receiver);
    }

    /**
     * Takes no argument, so SmartConfigManager decides which receiver is removed.
     */
    public uSDKError unregisterAckReceiver(){
        return smartConfigService.unregisterReceiver();
    }

}
