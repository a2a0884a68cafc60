/*
 * Runs a repeating discovery loop over HiWifiService while scanning is on, turns each batch of
 * discovered hotspots into ScanDevice objects, and reports which devices appear and disappear to
 * one DeviceScanListener. startScan and stopScan do their work on an AsyncExecutor and pass an
 * ErrorConst to the caller's callback. Both refuse to act until enable has been called, and both
 * reject the main thread. Each batch goes through onScanResult, which filters and parses it and
 * then diffs it against the devices map in syncDevices. Listener events are posted to
 * TaskExecutor, and a generation counter ties each loop to the start that launched it.
 */
package com.galdarix.uhome.search.service;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.search.device.DeviceScanListener;
import com.galdarix.uhome.search.device.ScanDevice;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiDevice;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 此类已废弃，请勿使用。
 */
@Deprecated
public class ScanService {

    /**
     * Initialization-on-demand holder: the JVM creates the instance lazily and thread-safely when
     * getInstance first touches this class.
     */
    private static class Holder {
        private static ScanService instance = new ScanService();
    }

    public static ScanService getInstance() {
        return Holder.instance;
    }

    /**
     * Pause after each discoverDevices call. The loop checks its stop conditions only between
     * pauses, so after a stop the loop can take up to this long to end.
     */
    private static final int scanIntervalMs = 5 * 1000;
    /**
     * True from a successful tryStartScan until tryStopScan clears it. scanLoop reads it on every
     * pass.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Gate set by enable and cleared by disable. While it is false, start and stop both return
     * ERR_USDK_UNSTARTED without touching any state.
     */
    private AtomicBoolean enabled = new AtomicBoolean(false);
    /**
     * Incremented under the lock on each successful start. A running loop exits once the value no
     * longer equals the number it was started with.
     */
    private final AtomicInteger scanGeneration = new AtomicInteger(0);
    /**
     * A plain HashMap is used. It is written from the discovery results and from tryStopScan, under
     * the ScanService lock.
     */
    private HashMap<String, ScanDevice> devices = new HashMap<>();

    /**
     * dispatchDeviceChange reads this field when the posted task runs, so a new listener also
     * receives events that were queued before the swap but not yet run.
     */
    public void setDeviceListener(DeviceScanListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    /**
     * A single listener. While it is null, events are logged and dropped.
     */
    private DeviceScanListener deviceListener;

    private ScanService() {
    }

    public void enable() {
        enabled.set(true);
    }

    /**
     * Runs tryStartScan off the calling thread and hands the result to the callback in
     * onPostExecute. A null callback is only logged.
     */
    public void startScan(final ErrorCallback callback) {
        new AsyncExecutor<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryStartScan();
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback != null) {
                    callback.onCallback(result);
                } else {
                    uSDKLogger.w("SEARCH", "SCA", "startScan callback is null,so give up callback");
                }
            }
        }.execute();
    }

    /**
     * Checks run in this order: main thread, then enabled, then already scanning. RET_USDK_OK only
     * means a loop was launched, not that any device was found.
     */
    private ErrorConst tryStartScan() {
        ErrorConst result;

        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCA", "checkConditions error, this thread is UI Thread!");
            result = ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else if (!enabled.get()) {
            uSDKLogger.d("SEARCH", "SCA", "SDK is not running");
            result = ErrorConst.ERR_USDK_UNSTARTED;
        } else {
            final int generation;
            // Check-and-set of scanning and the generation bump happen together under the lock, so
            // of two concurrent starts only one launches a loop and the other gets
            // ERR_USDK_DEVICE_SCANNING.
            synchronized (this) {
                if (scanning.get()) {
                    return ErrorConst.ERR_USDK_DEVICE_SCANNING;
                }
                scanning.set(true);
                // Example: the first start takes generation 1. A stop followed by a quick start
                // sets scanning back to true but takes generation 2, so loop 1 still exits at its
                // next check instead of running beside loop 2.
                generation = scanGeneration.incrementAndGet();
            }
            new AsyncExecutor<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    uSDKLogger.d("SEARCH", "SCA", "start scan ScanDevice");
                    scanLoop(generation);
                    uSDKLogger.d("SEARCH", "SCA", "end scan ScanDevice");
                    return null;
                }
            }.execute();
            result = ErrorConst.RET_USDK_OK;
        }
        return result;
    }

    private void scanLoop(final int generation) {
        // Both conditions are needed: scanning ends the loop on stop, and the generation ends an
        // older loop that survives a stop followed by a restart.
        while (scanning.get() && scanGeneration.get() == generation) {
            HiWifiService.getInstance().discoverDevices(this::onScanResult);
            SystemClock.sleep(scanIntervalMs);
        }
    }

    /**
     * The raw list from discovery is filtered through isNoPwdDevice and mapped through
     * toScanDevice, then handed whole to syncDevices as one batch.
     */
    private void onScanResult(final List hiWifiScanDevices) {
        final List<ScanDevice> scans = CollectionUtil.filterAndConvert(hiWifiScanDevices,
                ScanService::isNoPwdDevice, this::toScanDevice);
        syncDevices(scans);
    }

    /**
     * Accepts only non-null entries with a non-empty MAC and an SSID ending in "z"; every other
     * entry is dropped before parsing.
     */
    private static boolean isNoPwdDevice(HiWifiDevice dev) {
        return dev != null &&
                !TextUtils.isEmpty(dev.getMac()) &&
                !TextUtils.isEmpty(dev.getSsid()) && dev.getSsid().endsWith("z");
    }

    /**
     * The SSID is parsed into device fields, and the MAC becomes the ScanDevice devId.
     */
    private ScanDevice toScanDevice(HiWifiDevice source) {
        return parseDevice(source.getSsid(), source.getMac());
    }

    private void notifyDeviceChange(final ScanDevice scan, final boolean isAdd) {
        // Posting keeps listener code off the calling thread and outside the ScanService lock that
        // syncDevices and tryStopScan hold when they call this method.
        TaskExecutor.getInstance().execute(() -> dispatchDeviceChange(scan, isAdd));
    }

    private void dispatchDeviceChange(ScanDevice scan, boolean isAdd) {
        if (deviceListener == null) {
            uSDKLogger.w("SEARCH", "SCA", "DeviceListener is null so give up this callback: <%s-%s>",
                    scan.getDeviceKey(), isAdd);
        } else if (isAdd) {
            deviceListener.onDeviceFound(scan);
        } else {
            deviceListener.onDeviceLost(scan);
        }
    }

    /**
     * Runs tryStopScan off the calling thread and reports its result the same way startScan does.
     */
    public void stopScan(final ErrorCallback callback) {
        new AsyncExecutor<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryStopScan();
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback != null) {
                    callback.onCallback(result);
                } else {
                    uSDKLogger.w("SEARCH", "SCA", "stopScan callback is null,so give up callback");
                }
            }
        }.execute();
    }

    private ErrorConst tryStopScan() {
        uSDKLogger.d("SEARCH", "SCA", "stop scan ScanDevice");
        ErrorConst ret;

        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCA", "checkConditions error, this thread is UI Thread!");
            ret = ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else if (!enabled.get()) {
            uSDKLogger.d("SEARCH", "SCA", "SDK is not running");
            ret = ErrorConst.ERR_USDK_UNSTARTED;
        } else {
            // Clearing the flag first lets the loop end at its next check. Then, under the lock,
            // every cached device is reported lost and the map is emptied, so after a later start
            // each device is reported as found again.
            scanning.set(false);
            synchronized (this) {
                for (ScanDevice device : devices.values()) {
                    notifyDeviceChange(device, false);
                }
                devices.clear();
            }
            ret = ErrorConst.RET_USDK_OK;
        }
        return ret;
    }

    /**
     * Returns a new list, so callers can change it without touching the map. Its elements are the
     * same ScanDevice objects that syncDevices updates in place.
     */
    public ArrayList<ScanDevice> getScanDevices() {
        return new ArrayList<>(devices.values());
    }

    private synchronized void syncDevices(final List<ScanDevice> hiWifiScanDevices) {
        // cacheDevices starts as a copy of every known device, and each key seen in this batch is
        // removed from it. Whatever remains at the end was absent from the batch and is reported
        // lost. Example: known {A, B}, batch [B, C] gives C found, B updated in place, A lost.
        HashMap<String, ScanDevice> cacheDevices = new HashMap<>(devices);
        uSDKLogger.d("SEARCH", "SCA", "syncDevices hiWifiScanDevices <%s>",
                hiWifiScanDevices.toString());
        for (ScanDevice scanDevice : hiWifiScanDevices) {
            ScanDevice tmpDevice = devices.get(scanDevice.getDeviceKey());
            // A new key is stored and reported found. A known key is only patched in place below
            // (devId, config type, no-password flag), and no listener event is sent for those
            // changes.
            if (tmpDevice == null) {
                devices.put(scanDevice.getDeviceKey(), scanDevice);
                notifyDeviceChange(scanDevice, true);
            } else {
                cacheDevices.remove(tmpDevice.getDeviceKey());
                if (!tmpDevice.getDevId().equals(scanDevice.getDevId())) {
                    uSDKLogger.d("SEARCH", "SCA", "syncDevices %s devId change to %s",
                            scanDevice.getDeviceKey(), scanDevice.getDevId());
                    tmpDevice.setDevId(scanDevice.getDevId());
                }

                if (!tmpDevice.getConfigType().equals(scanDevice.getConfigType())) {
                    uSDKLogger.d("SEARCH", "SCA", "syncDevices  %s ConfigType change to %s",
                            scanDevice.getDeviceKey(), scanDevice.getConfigType());
                    tmpDevice.setConfigType(scanDevice.getConfigType());
                }
                if (tmpDevice.isSupportNoPwdConfig() != scanDevice.isSupportNoPwdConfig()) {
                    uSDKLogger.d("SEARCH", "SCA", "syncDevices %s SupportNoPwdConfig change to %s",
                            scanDevice.getDeviceKey(), scanDevice.isSupportNoPwdConfig());
                    tmpDevice.setSupportNoPwdConfig(scanDevice.isSupportNoPwdConfig());
                }

            }
        }

        // Runs after the whole batch so that removals do not affect lookups for keys later in the
        // same batch.
        for (ScanDevice tmpDevice : cacheDevices.values()) {
            devices.remove(tmpDevice.getDeviceKey());
            notifyDeviceChange(tmpDevice, false);
        }
        cacheDevices.clear();
    }

    public void disable() {
        enabled.set(false);
    }

    // 按热点名称（"U-" 或 "uplus-" 开头）解析设备，其他格式返回 null
    private ScanDevice parseDevice(String ssid, String devId) {
        ScanDevice ret = null;
        // Example: "U-ABCD1234" gives a modelAb of "ABCD" and a serial of "1234". The minimum
        // length of 6 leaves at least four characters after the prefix for the serial, so "U-1234"
        // parses with an empty modelAb. Version and configId stay empty, and the no-password flag
        // stays false.
        if (ssid.startsWith("U-") && ssid.length() >= 6) {
            String tmpStr = ssid.substring(2);
            String manufacturer = "haier";
            String modelAb = tmpStr.substring(0, tmpStr.length() - 4);
            String serial = tmpStr.substring(tmpStr.length() - 4);
            String version = "";
            String configId = "";
            String deviceKey = ssid;
            String subSSID = ssid;
            boolean supportNoPwd = false;
            String dev = devId;

            ret = new ScanDevice(manufacturer, modelAb, serial, version, configId, subSSID,
                    deviceKey, supportNoPwd, dev);

        } else if (ssid.startsWith("uplus-")) {
            // Example: "uplus-m-AB-1234-v2-cfgz" gives manufacturer "m", modelAb "AB", serial
            // "1234", version "2" (the first character is dropped), configId "cfgz" with the
            // no-password flag set, and deviceKey "uplus-m-AB-1234-v2". The key leaves out the
            // config segment, so a change in configId updates the existing entry rather than
            // adding a new device.
            String[] tmpArr = ssid.split("-");
            if (tmpArr.length < 5 || tmpArr[4].isEmpty()) {
                return null;
            }
            String manufacturer = tmpArr[1];
            String modelAb = tmpArr[2];
            String serial = tmpArr[3];
            String version = tmpArr[4].substring(1);
            // Only an SSID with exactly six parts gets a configId. With five or seven or more
            // parts, configId is empty and the whole SSID is the key.
            String configId = tmpArr.length == 6 ? tmpArr[5] : "";
            String deviceKey = tmpArr.length == 6 ? ssid.substring(0, ssid.lastIndexOf('-')) :
                    ssid;
            String subSSID = ssid;
            boolean supportNoPwd = configId.endsWith("z");
            String dev = devId;

            ret = new ScanDevice(manufacturer, modelAb, serial, version, configId, subSSID, deviceKey,
                    supportNoPwd, dev);

        }
        return ret;
    }
}
