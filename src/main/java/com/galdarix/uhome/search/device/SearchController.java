/*
 * Singleton front for two search services: ScanService serves the deprecated ScanDevice API, and
 * DeviceScanManager serves soft-AP search with ConfigurableDeviceInfo results. start and stop
 * switch both services together; every other method forwards to a single service.
 */
package com.galdarix.uhome.search.device;

import com.galdarix.uhome.search.service.DeviceScanManager;
import com.galdarix.uhome.search.service.ScanService;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;

import java.util.List;

public class SearchController {

    private static class ControllerHolder {
        private static SearchController INSTANCE = new SearchController();
    }

    public static SearchController getInstance() {
        return ControllerHolder.INSTANCE;
    }

    private SearchController() {
    }

    /**
     * Field initializers run before the empty constructor body, so both services are fetched when
     * the singleton is created.
     */
    private ScanService scanService = ScanService.getInstance();
    private DeviceScanManager softApService = DeviceScanManager.getInstance();

    /**
     * Reports RET_USDK_OK unconditionally once enable() and start() return; stop does the same
     * after disable() and stop().
     */
    public void start(ErrorCallback callback) {
        scanService.enable();
        softApService.start();
        CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
    }

    public void stop(ErrorCallback callback) {
        scanService.disable();
        softApService.stop();
        CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
    }

    @Deprecated
    public void startScan(ErrorCallback callback) {
        scanService.startScan(callback);
    }

    @Deprecated
    public void stopScan(ErrorCallback callback) {
        scanService.stopScan(callback);
    }

    @Deprecated
    public void addScanListener(DeviceScanListener deviceScanListener) {
        scanService.setDeviceListener(deviceScanListener);
    }

    @Deprecated
    public List<ScanDevice> getScannedDevices() {
        return scanService.getScanDevices();
    }

    /**
     * Unlike start and stop, the soft-AP search methods leave result reporting to
     * DeviceScanManager.
     */
    public void startSoftApSearch(ErrorCallback callback) {
        softApService.startScan(callback);
    }

    public void stopSoftApSearch(ErrorCallback callback) {
        softApService.stopScan(callback);
    }

    public void addSoftApListener(DeviceSearchListener scanListener) {
        softApService.setDeviceListener(scanListener);
    }

    public List<ConfigurableDeviceInfo> getSoftApDevices() {
        return softApService.getDevices();
    }
}
