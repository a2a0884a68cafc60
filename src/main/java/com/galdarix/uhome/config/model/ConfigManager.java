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

/**
 * Singleton facade that forwards each config request to the matching service singleton, which is
 * fetched once in the constructor.
 */
public class ConfigManager {
    private SmartLinkConfigManager wifiConfigService;
    private SoftApConfigService deviceService;
    private NoPasswordConfigManager deviceInfoService;
    private BleConfigManager bleConfigService;
    private ConfigFacade bindKeyService;
    private ConfigManager(){
        wifiConfigService = SmartLinkConfigManager.getInstance();
        deviceService = SoftApConfigService.getInstance();
        deviceInfoService = NoPasswordConfigManager.getInstance();
        bleConfigService = BleConfigManager.getInstance();
        bindKeyService = ConfigFacade.getInstance();
    }

    /**
     * Holder idiom: the instance and its service references are created on first getInstance call.
     */
    private static class InstanceHolder {
        private static ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance(){
        return InstanceHolder.instance;
    }


    /**
     * All parameters go to SmartLink config unchanged; this class does no checking of its own.
     */
    public uSDKError startWifiConfig(String ssid, String bssid, String password, String countryCode, List<String> uplusList, boolean isTestService, int waitingSecond, int sendSecond) {
        return wifiConfigService.configDeviceBySmartLink(ssid, bssid, password, countryCode, uplusList, isTestService, waitingSecond, sendSecond);
    }

    public uSDKError stopWifiConfig() {
        return wifiConfigService.stopSmartLink();
    }

    /**
     * Adding a listener starts the SoftAP service with this callback.
     */
    public void addConfigListener(ErrorCallback errorCallback) {
        deviceService.startService(errorCallback);
    }

    public void removeConfigListener(ErrorCallback errorCallback) {
        deviceService.stopService(errorCallback);
    }

    /**
     * Despite its name, this asks the SoftAP service for SmartLink error information.
     */
    public void clearConfigListener(ErrorCallback errorCallback) {
        deviceService.getSmartLinkConfigErrorInfo(errorCallback);
    }

    public void startSoftApConfig(DeviceConfigInfo deviceConfigInfo, boolean isTestService, boolean isNeedTrace, TraceNode srNode, ICallback<Integer> callback) {

        deviceService.configDeviceBySoftAp(deviceConfigInfo, isTestService, isNeedTrace, srNode, callback);
    }

    public void queryDeviceConfigInfo(boolean isTestService, TraceNode srNode, ICallback<CommonResult<DeviceConfigInfo>> callback) {
        deviceService.getSoftApDeviceConfigInfo(isTestService, srNode,  callback);
    }

    public void getDeviceInfo(String deviceId, String typeId, int seconds, ICallback<CommonResult<String>> callback){
        deviceInfoService.configDeviceByNoPassword(deviceId, typeId, seconds, callback);
    }

    public void registerDeviceInfoCallback(ErrorCallback callback){
        // Registering the callback stops the no-password config and reports through the given
        // callback.
        deviceInfoService.stopConfig(callback);
    }

    public String buildBindCode(String token, String mid) {
        return bindKeyService.getBindInfo(token, mid);
    }

    public void startBleConfig(String bleDevId, String uplusId, String ssid, String bssid, String password, String token, int seconds, TraceNode traceNode, ProgressCallback<Integer, String> listener) {
        bleConfigService.startBleConfig(bleDevId, uplusId, ssid, bssid, password, token, seconds, traceNode, listener);
    }

    public void stopBleConfig() {
        // Stop is scheduled, not synchronous; config may still report before it ends.
        bleConfigService.scheduleStop();
    }

    public void startBleSimpleConfig(BleCfgSimpleParam param, int timeout, TraceNode traceNode, ProgressCallback<Integer, String> listener) {
        bleConfigService.startSimpleParamConfig(param, timeout,traceNode, listener);
    }
}
