/*
 * Process-wide singleton that adapts the search controller's soft-AP device search to the public
 * scanner API. The constructor registers one search listener that wraps each found, updated or
 * lost device info in a new ConfigurableDevice and forwards it to the IDeviceScannerListener
 * current at that moment, dropping the event with a log line when none is set. Start and stop
 * calls pass straight to the controller and turn its error code into a uSDKErrorConst for the
 * optional callback. The listener field is the only state shared between the setter and the search
 * callbacks.
 */
package com.galdarix.uhome.usdk.scanner;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.search.device.ConfigurableDeviceInfo;
import com.galdarix.uhome.search.device.DeviceSearchListener;
import com.galdarix.uhome.search.device.SearchController;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.ArrayList;

/**
 * 提供设备扫描功能的管理类，包括扫描的设备，扫描结果监听器的管理以及扫描开关的控制。
 **/
public class DeviceScanner {

    /**
     * All four legacy scan constants are 0, so they cannot be told apart, and setFeature ignores
     * its argument anyway.
     */
    @Deprecated
    public static final int DEFAULT = 0;
    @Deprecated
    public static final int BLE_SCAN = 0;
    @Deprecated
    public static final int HI_ROUTER_SCAN = 0;
    @Deprecated
    public static final int WIFI_SCAN = 0;

    /**
     * Read by the search callbacks and replaced by setListener; while it is null the callbacks
     * discard every event.
     */
    private IDeviceScannerListener listener;

    private SearchController scannerManager;

    /**
     * The holder class delays creating the instance until getSingleInstance first touches it, and
     * class initialization makes that creation happen exactly once.
     */
    private static class DeviceScannerHolder {

        private static DeviceScanner instance = new DeviceScanner();

    }

    public static DeviceScanner getSingleInstance() {
        return DeviceScannerHolder.instance;
    }

    private DeviceScanner() {
        this.scannerManager = SearchController.getInstance();
        this.scannerManager.addSoftApListener(new DeviceSearchListener() {

            @Override
            public void onDeviceFound(ConfigurableDeviceInfo deviceInfo) {
                if (listener != null) {
                    uSDKLogger.d("SEARCH", "SCA", "onDeviceAdd %s", deviceInfo);
                    listener.onDeviceAdd(new ConfigurableDevice(deviceInfo));
                } else {
                    uSDKLogger.w("SEARCH", "SCA", "onDeviceAdd listener is null,so give up");
                }
            }

            @Override
            public void onDeviceUpdated(ConfigurableDeviceInfo deviceInfo) {
                if (listener != null) {
                    uSDKLogger.d("SEARCH", "SCA", "onDeviceUpdate %s", deviceInfo);
                    // Only update delivery is guarded: an exception from the listener is printed
                    // and swallowed, whereas exceptions from add and remove listeners propagate
                    // out of these callbacks.
                    try {
                        listener.onDeviceUpdate(new ConfigurableDevice(deviceInfo));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    uSDKLogger.d("SEARCH", "SCA", "onDeviceUpdate listener is null,so give up");
                }
            }

            @Override
            public void onDeviceLost(ConfigurableDeviceInfo deviceInfo, int reason) {
                if (listener != null) {
                    uSDKLogger.d("SEARCH", "SCA", "onDeviceDel %s,reason %d", deviceInfo, reason);
                    // A lost device is reported through onDeviceRemove; the reason code is only
                    // logged, not passed on.
                    listener.onDeviceRemove(new ConfigurableDevice(deviceInfo));
                } else {
                    uSDKLogger.w("SEARCH", "SCA", "onDeviceDel listener is null,so give up");
                }
            }

        });
    }

    /**
     * 设置事件监听器。
     *
     * <p>
     * 该监听器用于在扫描过程中监听设备的添加，更新，删除事件。
     * </p>
     *
     * @param listener
     *            设备扫描回调监听器。
     * @see IDeviceScannerListener
     **/
    public void setListener(IDeviceScannerListener listener) {
        uSDKLogger.d("SEARCH", "SCA", "IDeviceScannerListener set to %s", listener);
        this.listener = listener;
    }

    /**
     * 获取目前扫描到的所有可配置设备。
     *
     * @return 扫描到的所有可配置设备信息。
     **/
    public ArrayList<ConfigurableDevice> getConfigurableDevices() {
        // Builds a new list wrapping each device the controller currently holds, whether or not a
        // listener is set.
        return CollectionUtil.convertList(SearchController.getInstance().getSoftApDevices(),
            ConfigurableDevice::new);
    }

    /**
     * 开始扫描可被配置的设备。
     *
     * <p>
     * <b>Note:</b>
     * 扫描到的设备通过{@link #setListener(IDeviceScannerListener)}设置的监听器返回。
     * </p>
     *
     * @param listener
     *            扫描启动结果的回调。
     *
     * @see IuSDKCallback
     **/
    public void startScanConfigurableDevice(IuSDKCallback listener) {
        uSDKLogger.d("SEARCH", "SCA", "startScanConfigurableDevice");
        // A null callback is allowed; the controller's error code is then simply not reported.
        scannerManager.startSoftApSearch(errorConst -> {
            if (listener != null) {
                listener.onCallback(uSDKErrorConst.getErrorConst(errorConst));
            }
        });
    }

    /**
     * 终止可配置设备的扫描。
     *
     * @param listener
     *            扫描停止结果的回调。
     *
     * @see IuSDKCallback
     **/
    public void stopScanConfigurableDevice(IuSDKCallback listener) {
        uSDKLogger.d("SEARCH", "SCA", "stopScanConfigurableDevice ");
        scannerManager.stopSoftApSearch(errorConst -> {
            if (listener != null) {
                listener.onCallback(uSDKErrorConst.getErrorConst(errorConst));
            }
        });
    }

    /**
     * 设置扫描设备类型。
     * <p>
     * 已废弃，调用后只输出警告日志，不产生其他效果。
     * </p>
     *
     * @param value
     *            扫描设备类型。
     *
     * @deprecated
     **/
    @Deprecated
    public void setFeature(int value) {
        uSDKLogger.w("call Deprecated fun<setFeature>");
    }

}
