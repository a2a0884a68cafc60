/*
 * Gives callers one object for starting and stopping the SmartLink, SoftAP, no-password and BLE
 * configuration flows by delegating to five service singletons. Each method passes its arguments
 * straight to one service. SmartLink start and stop return a uSDKError at once, the SoftAP,
 * no-password and BLE start calls report through callbacks or listeners, and getBindInfo returns a
 * string directly. The services are fetched once, when the singleton is first built, and are kept
 * in fields for every later call.
 */
package com.galdarix.uhome.config.model;

import com.galdarix.uhome.config.service.BleConfigManager;
import com.galdarix.uhome.config.service.ConfigFacade;
import com.galdarix.uhome.config.service.NoPasswordConfigManager;
import com.galdarix.uhome.config.service.SmartLinkConfigManager;
import com.galdarix.uhome.config.service.SoftApConfigService;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ProgressCallback;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.List;

public class ConfigManager {
    private SmartLinkConfigManager wifiConfigService;
    private SoftApConfigService softApConfigService;
    private NoPasswordConfigManager noPasswordConfigService;
    private BleConfigManager bleConfigService;
    private ConfigFacade bindKeyService;
    /**
     * Runs once through the holder below, so each field keeps the instance that its getInstance
     * returned at that moment.
     */
    private ConfigManager(){
        wifiConfigService = SmartLinkConfigManager.getInstance();
        softApConfigService = SoftApConfigService.getInstance();
        noPasswordConfigService = NoPasswordConfigManager.getInstance();
        bleConfigService = BleConfigManager.getInstance();
        bindKeyService = ConfigFacade.getInstance();
    }

    /**
     * Lazy holder: the instance, and with it all five service lookups, is created on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance(){
        return InstanceHolder.instance;
    }


    public uSDKError startWifiConfig(String ssid, String bssid, String password, String devId, List<String> uplusList, boolean isSecurity, int seedId, int timeout) {
        // All eight arguments, including seedId and timeout, go through unchanged, and the
        // uSDKError returned is the service's own.
        return wifiConfigService.configDeviceBySmartLink(ssid, bssid, password, devId, uplusList, isSecurity, seedId, timeout);
    }

    public uSDKError stopWifiConfig() {
        return wifiConfigService.stopSmartLink();
    }

    /**
     * Starts the SoftAP service with this callback.
     */
    public void startSoftApService(ErrorCallback errorCallback) {
        softApConfigService.startService(errorCallback);
    }

    public void stopSoftApService(ErrorCallback errorCallback) {
        softApConfigService.stopService(errorCallback);
    }

    public void getSmartLinkConfigErrorInfo(ErrorCallback errorCallback) {
        // Served by the SoftAP service rather than by wifiConfigService.
        softApConfigService.getSmartLinkConfigErrorInfo(errorCallback);
    }

    public void startSoftApConfig(DeviceConfigInfo deviceConfigInfo, boolean isSecurity, boolean isNeedTrace, TraceNode srNode, ICallback<Integer> callback) {

        softApConfigService.configDeviceBySoftAp(deviceConfigInfo, isSecurity, isNeedTrace, srNode, callback);
    }

    public void queryDeviceConfigInfo(boolean isNeedTrace, TraceNode srNode, ICallback<CommonResult<DeviceConfigInfo>> callback) {
        softApConfigService.getSoftApDeviceConfigInfo(isNeedTrace, srNode,  callback);
    }

    public void startNoPasswordConfig(String deviceId, String typeId, int seconds, ICallback<CommonResult<String>> callback){
        noPasswordConfigService.configDeviceByNoPassword(deviceId, typeId, seconds, callback);
    }

    public void stopNoPasswordConfig(ErrorCallback callback){
        // Stops the no-password config and reports through the given callback.
        noPasswordConfigService.stopConfig(callback);
    }

    public String getBindInfo(String token, String bindKey) {
        // Synchronous: the bind info string is returned straight from the ConfigFacade.
        return bindKeyService.getBindInfo(token, bindKey);
    }

    public void startBleConfig(String bleDevId, String devId, String ssid, String bssid, String password, String token, int seconds, TraceNode traceNode, ProgressCallback<Integer, String> listener) {
        bleConfigService.startBleConfig(bleDevId, devId, ssid, bssid, password, token, seconds, traceNode, listener);
    }

    public void stopBleConfig() {
        // Returns nothing and takes no callback, so the caller gets no result from this call; the
        // service's scheduleStop does the work.
        bleConfigService.scheduleStop();
    }

    public void startBleSimpleConfig(BleCfgSimpleParam param, int timeout, TraceNode traceNode, ProgressCallback<Integer, String> listener) {
        // Only the two IDs in param identify the device here; this call supplies none of the
        // network details that startBleConfig takes.
        bleConfigService.startSimpleParamConfig(param, timeout,traceNode, listener);
    }
}
