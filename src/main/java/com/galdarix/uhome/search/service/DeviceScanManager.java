/*
 * Merges configurable devices found by the BLE config scan and by periodic HiWifi discovery into
 * one list keyed by device id, and reports each change to a single DeviceSearchListener. start
 * must be called before startScan. startScan, off the main thread, starts the BLE scan, waits for
 * its result, then resets both caches and launches a polling loop on TaskExecutor. stopScan ends
 * that loop, stops the BLE scan and reports every remaining entry as lost. BLE events arrive
 * through the listener installed in the constructor and HiWifi results through syncDevices; both
 * pass through the synchronized applyDeviceChange, which updates devicesById and posts the
 * notification to TaskExecutor.
 */
package com.galdarix.uhome.search.service;

import android.os.Looper;
import android.os.SystemClock;

import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.search.device.ConfigurableDeviceInfo;
import com.galdarix.uhome.search.device.DeviceSearchListener;
import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiDevice;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceScanManager {

    private static final int scanIntervalMs = 5000;//5 seconds for each scan

    /**
     * Set true only after a successful BLE scan start and false by stopScan; the poll loop checks
     * it before every pass.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Set by start and cleared by stop; startScan and stopScan return ERR_USDK_UNSTARTED while it
     * is false.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Incremented on each successful scan start; a poll loop keeps running only while its round
     * still equals this value.
     */
    private AtomicInteger scanRound = new AtomicInteger();
    /**
     * Merged list that getDevices reports, keyed by devId. HiWifi entries use the MAC as devId, so
     * they merge with an entry from another mode only when that id matches.
     */
    private HashMap<String,ConfigurableDeviceInfo> devicesById = new HashMap<>();
    /**
     * Last HiWifi discovery result keyed by MAC, compared against each new result to find added,
     * changed and vanished devices.
     */
    private HashMap<String,HiWifiDevice> hiWifiCache = new HashMap<>();
    private DeviceSearchListener deviceListener;

    /**
     * ADD and UPDATE both insert or merge; DELETE removes an entry, or only clears bits of a
     * multi-mode entry.
     */
    private enum ChangeType {
        ADD,
        UPDATE,
        DELETE
    }
    /**
     * Holder idiom: the instance, and with it the BLE listener registration in the constructor, is
     * created on the first getInstance call.
     */
    private static class InstanceHolder{
        private static DeviceScanManager instance = new DeviceScanManager();
    }

    public static DeviceScanManager getInstance(){
        return InstanceHolder.instance;
    }


    /**
     * Runs until scanning is cleared or a later scan starts its own round; each pass requests a
     * discovery and waits 5000 ms, so a change can take up to one interval to show.
     */
    private void pollHiWifiScan(int round) {
        while(scanning.get() && round == scanRound.get()) {
            // Each pass hands syncDevices as the result callback, which diffs the delivered list
            // against hiWifiCache.
            HiWifiService.getInstance().discoverDevices(this::syncDevices);
            SystemClock.sleep(scanIntervalMs);
        }
    }

    /**
     * Diffs a discovery result against hiWifiCache by MAC: unknown MACs become ADD, known ones
     * with a changed SSID become UPDATE, and cached MACs missing from the result become DELETE.
     * The working copy deviceCache loses each matched MAC, so what is left at the end is the
     * vanished set. Example: cache {A,B} and scan [B',C], where B' has a new SSID, give UPDATE B,
     * ADD C, then DELETE A.
     */
    private void syncDevices(List hiWifiScanDevices) {
        HashMap<String, HiWifiDevice> deviceCache = new HashMap<>(hiWifiCache);
        for (HiWifiDevice deviceInfo : (List<HiWifiDevice>) hiWifiScanDevices) {
            HiWifiDevice tmpDevice = deviceCache.get(deviceInfo.getMac());
            if (tmpDevice == null) {
                // Cached even when toSearchDevice rejects its SSID, so such a device is tracked
                // but reported only once its SSID changes to a parsable one, and then as an
                // UPDATE.
                hiWifiCache.put(deviceInfo.getMac(), deviceInfo);
                applyHiWifiChange(deviceInfo, ChangeType.ADD);
                continue;
            }
            // 如果新扫描的设备已经存在列表中检查SSID信息是否一样，如果不一样，更新SSID
            deviceCache.remove(tmpDevice.getMac());
            // A null SSID on either side is compared without dereferencing it.
            String cachedSsid = tmpDevice.getSsid();
            if (cachedSsid == null ? deviceInfo.getSsid() != null : !cachedSsid.equals(deviceInfo.getSsid())) {
                uSDKLogger.d("SEARCH", "SCA",
                        "syncDevices %s ssid change to %s", deviceInfo.getMac(), deviceInfo.getSsid());
                // The cached object is changed in place, so hiWifiCache holds the new SSID for the
                // next comparison.
                tmpDevice.setSsid(deviceInfo.getSsid());
                applyHiWifiChange(tmpDevice, ChangeType.UPDATE);
            }
        }
        //CACHE 中没有扫到的设备就认为不可用了
        for (HiWifiDevice tmpDevice : deviceCache.values()) {
            hiWifiCache.remove(tmpDevice.getMac());
            applyHiWifiChange(tmpDevice, ChangeType.DELETE);
        }
    }

    /**
     * Every HiWifi change is rebuilt as a fresh ConfigurableDeviceInfo, so a DELETE carries config
     * type code 4 and, in applyDeviceChange, clears only that bit from an entry that other modes
     * also found.
     */
    private void applyHiWifiChange(HiWifiDevice hiWifiDevice, ChangeType type) {
        ConfigurableDeviceInfo deviceInfo = toSearchDevice(hiWifiDevice);
        // An SSID that does not parse yields null, and the change is dropped for every type,
        // DELETE included.
        if (deviceInfo == null) {
            uSDKLogger.d("SEARCH", "SCA",
                    "ignore device %s with unexpected ssid %s", hiWifiDevice.getMac(), hiWifiDevice.getSsid());
            return;
        }
        applyDeviceChange(deviceInfo, type);
    }

    /**
     * Parses the hyphen-separated SSID: field 4 is a version marker whose digits after its first
     * char pick the format, and field 2 holds the type; devId is the MAC. Example with the layout
     * below: split gives five fields and field 4 is "v5", whose digits give 5. Since 5 >= 5, the
     * hex path reads "7360"; a field 4 of "v3" would instead look up "7360" through
     * fromTypeString.
     */
    private ConfigurableDeviceInfo toSearchDevice(HiWifiDevice device) {
        ConfigurableDeviceInfo deviceInfo = new ConfigurableDeviceInfo();
        // This config type code marks entries built here; applyDeviceChange ORs it into an
        // existing entry and clears it on DELETE.
        deviceInfo.setConfigTypeCode(4);
        deviceInfo.setDevId(device.getMac());
        //UPB-GAS8-7360-c45c-v5
        String ssid = device.getSsid();
        if (ssid == null) {
            return null;
        }
        String[] infos = ssid.split("-");
        // Fewer than five fields, or a field 4 with nothing after its first char, gives null
        // instead of an index or substring exception.
        if (infos.length < 5 || infos[4].length() < 2) {
            return null;
        }
        int minorType = 0;
        DeviceStatusInfo typeMain;
        String deviceType = infos[2];
        try {
            // A non-numeric tail, as in "vx", throws NumberFormatException, which the catch below
            // turns into null.
            if (Integer.parseInt(infos[4].substring(1)) >= 5) {
                // The hex path reads chars 0-2 as the main type code and chars 2-4 as the minor
                // type, so field 2 needs at least four chars.
                if (deviceType.length() < 4) {
                    return null;
                }
                typeMain = DeviceStatusInfo.fromTypeCode(StringUtil.hex2Int(deviceType, 0, 2));
                minorType = StringUtil.hex2Int(deviceType, 2, 4);
            } else {
                // This path leaves minorType at 0.
                typeMain = DeviceStatusInfo.fromTypeString(deviceType);
            }
        } catch (NumberFormatException e) {
            return null;
        }

        deviceInfo.setTypeMain(typeMain);
        deviceInfo.setTypeMinor(minorType);
        deviceInfo.setSelfBound(false);
        return deviceInfo;
    }

    /**
     * Only gates startScan and stopScan; it neither starts nor ends a scan already running.
     */
    public void start(){
        running.set(true);
    }

    public void stop(){
        running.set(false);
    }

    /**
     * Runs under the instance lock, so BLE events, HiWifi diffs and stopScan apply their changes
     * one at a time. On ADD or UPDATE a new devId stores the given object, and a known one is
     * merged field by field with the config type codes ORed. The notification still carries the
     * incoming object and the original type, so a repeated ADD is reported as ADD.
     */
    private synchronized void applyDeviceChange(ConfigurableDeviceInfo device, ChangeType type) {
        ChangeType sendChangeType = type;
        ConfigurableDeviceInfo sendDevice = device;
        if (type == ChangeType.ADD || type == ChangeType.UPDATE) {
            ConfigurableDeviceInfo deviceInfo = this.devicesById.get(device.getDevId());
            if (deviceInfo == null) {
                this.devicesById.put(device.getDevId(), device);
            } else {
                // 不能简单Put到列表中，不同发现模式的ConfigTypeCode要进行Or操作
                deviceInfo.setBleDevId(device.getBleDevId());
                deviceInfo.setName(device.getName());
                deviceInfo.setTypeMain(device.getTypeMain());
                deviceInfo.setTypeMinor(device.getTypeMinor());
                deviceInfo.setProductCode(device.getProductCode());
                // Example: a stored code 1 and an incoming 4 leave 5 in the entry.
                deviceInfo.setConfigTypeCode(device.getConfigTypeCode() | deviceInfo.getConfigTypeCode());
                deviceInfo.setRssi(device.getRssi());
                deviceInfo.setTriggerConfigurable(device.isTriggerConfigurable());
            }
        } else {
            ConfigurableDeviceInfo deviceInfo = this.devicesById.get(device.getDevId());
            if (deviceInfo == null) {
                uSDKLogger.d("SEARCH", "SCA",
                        "not found %s", device.getDevId());
                return;
            } else {
                // stopScan passes the stored entry itself, so its codes always match and the entry
                // is removed.
                if (device.getConfigTypeCode() == deviceInfo.getConfigTypeCode()) {
                    this.devicesById.remove(device.getDevId());
                } else {
                    // 移除时，如果该设备的ConfigTypeCode有多值，比如两种方式都扫描到该设备，并且要移除其中一个模式下的结果
                    // 那么就只remove该模式
                    deviceInfo.setConfigTypeCode(deviceInfo.getConfigTypeCode() & ~device.getConfigTypeCode());
                    // Example: a stored 5 and a DELETE with 4 leave 1, and listeners get an UPDATE
                    // with the merged entry instead of a loss.
                    uSDKLogger.d("SEARCH", "SCA",
                            "notifyChange update %s ConfigTypeCode to ", device.getDevId(), deviceInfo.getConfigTypeCode());
                    sendChangeType = ChangeType.UPDATE;
                    sendDevice = deviceInfo;
                }
            }
        }
        // The lambda needs effectively final copies.
        ChangeType finalSendChangeType = sendChangeType;
        ConfigurableDeviceInfo finalSendDevice = sendDevice;
        // The listener runs on TaskExecutor, outside this lock.
        TaskExecutor.getInstance().execute(() -> dispatchDeviceChange(finalSendChangeType,finalSendDevice));
    }
    /**
     * Reads deviceListener when the task runs, so a listener set or cleared after the change
     * decides whether it is delivered. Losses are reported with flag 0.
     */
    private void dispatchDeviceChange(ChangeType finalSendChangeType,ConfigurableDeviceInfo device) {

        if (deviceListener == null) {
            uSDKLogger.w("SEARCH", "SCA", "DeviceListener is null so give up this callback: <%s-%s>",
                    finalSendChangeType, device.getDevId());
            return;
        }
        uSDKLogger.d("SEARCH", "SCA", "sendDeviceChange %s device = %s", finalSendChangeType, device);
        switch (finalSendChangeType) {
            case ADD:
                deviceListener.onDeviceFound(device);
                break;
            case UPDATE:
                deviceListener.onDeviceUpdated(device);
                break;
            case DELETE:
                deviceListener.onDeviceLost(device, 0);
                break;
            default:
                break;
        }
    }
    /**
     * Returns at once: the checks and the blocking BLE start run in doInBackground, and the
     * resulting ErrorConst reaches callback in onPostExecute. A null callback is only logged.
     */
    public void startScan(final ErrorCallback callback) {
        new AsyncExecutor<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return checkScanConditions();
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback != null) {
                    callback.onCallback(result);
                } else {
                    uSDKLogger.w("SEARCH", "SCA",
                            "startScan callback is null,so give up callback");
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Checks the main thread, then the running flag, then an active scan; the first failing check
     * decides the error. Only ERR_USDK_DEVICE_SCANNING returns early, and success maps code 0
     * through getErrorConstById.
     */
    private ErrorConst checkScanConditions() {
        ErrorConst ec;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCA", "checkConditions error, this thread is UI Thread!");
            ec = ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else if (!running.get()) {
            uSDKLogger.d("SEARCH", "SCA", "SDK is not running");
            ec = ErrorConst.ERR_USDK_UNSTARTED;
        } else {
            // Takes the same instance lock as applyDeviceChange, so the check never runs in the
            // middle of a change.
            synchronized (this) {
                if (scanning.get()) {
                    return ErrorConst.ERR_USDK_DEVICE_SCANNING;
                }
            }
            // Blocks up to 5200 ms. The list is cleared only when BLE scan starts with code 0,
            // without DELETE callbacks for the old entries; the HiWifi poll then starts.
            uSDKError startScanError = startConfigScanAndWait();
            if (startScanError.getCode() == 0) {
                devicesById.clear();
                hiWifiCache.clear();
                scanning.set(true);
                // A failed BLE start leaves scanning false and the old lists in place, and its
                // code is still returned below.
                int round = scanRound.incrementAndGet();
                TaskExecutor.getInstance().execute(() -> pollHiWifiScan(round));
            }
            ec = ErrorConst.getErrorConstById(startScanError.getCode());
        }
        return ec;
    }

    public void stopScan(final ErrorCallback callback) {
        new AsyncExecutor<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return checkStopConditions();
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback != null) {
                    callback.onCallback(result);
                } else {
                    uSDKLogger.w("SEARCH", "SCA", "stopScan callback is null,so give up callback");
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Repeats the first two checks of startScan but has no already-stopped check, so stopping
     * while idle still calls the BLE stop and reports losses for any entries left.
     */
    private ErrorConst checkStopConditions() {
        ErrorConst ec;
        uSDKLogger.d("SEARCH", "SCA", "stop scan ScanDevice");
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCA",
                    "checkConditions error, this thread is UI Thread!");
            ec = ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else if (!running.get()) {
            uSDKLogger.d("SEARCH", "SCA", "SDK is not running");
            ec = ErrorConst.ERR_USDK_UNSTARTED;
        } else {
            // Cleared first so that the poll loop ends after its current sleep.
            scanning.set(false);
            uSDKError stopScanError = stopConfigScanAndWait();
            // Keys are copied first because each DELETE removes from devicesById. Losses are sent
            // whatever the BLE stop result, and hiWifiCache is left until the next start clears
            // it.
            List devList = new ArrayList<>(devicesById.keySet());
            for (String devId : (List<String>) devList) {
                applyDeviceChange(devicesById.get(devId), ChangeType.DELETE);
            }
            ec = ErrorConst.getErrorConstById(stopScanError.getCode());

        }
        return ec;
    }

    /**
     * The ERR_USDK_TIMEOUT error given here becomes the result if neither BLE callback calls
     * setResult within 5200 ms.
     */
    private uSDKError startConfigScanAndWait() {
        LinearActuator<uSDKError> actuator = new LinearActuator<>();
        actuator.execute(() -> startConfigScan(actuator),
                ErrorConst.ERR_USDK_TIMEOUT.toError(), 5200L);
        return actuator.getResult();
    }
    private void startConfigScan(LinearActuator actuator){

        // Success becomes RET_USDK_OK, and a failure passes the BLE error through, so its code is
        // what the startScan caller receives.
        BleSearchService.getInstance().startConfigScan(new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                uSDKLogger.d("SEARCH", "SCA", "startConfigScan success");
                actuator.setResult(ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("SEARCH", "SCA", "startConfigScan ret = %s", error);
                actuator.setResult(error);
            }
        });
    }

    /**
     * Same wait as the start path, applied to the BLE stop call.
     */
    private uSDKError stopConfigScanAndWait() {
        LinearActuator<uSDKError> actuator = new LinearActuator<>();
        actuator.execute(() -> stopConfigScan(actuator),
                ErrorConst.ERR_USDK_TIMEOUT.toError(), 5200L);
        return actuator.getResult();
    }
    private void stopConfigScan(LinearActuator actuator){

        BleSearchService.getInstance().stopConfigScan(new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                uSDKLogger.d("SEARCH", "SCA", "stopConfigScan success");
                actuator.setResult(ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("SEARCH", "SCA", "stopConfigScan ret = %s", error);
                actuator.setResult(error);
            }
        });
    }

    /**
     * A null listener makes every later dispatch log and drop its change.
     */
    public void setDeviceListener(final DeviceSearchListener scanListener) {
        deviceListener = scanListener;
    }

    /**
     * A new list on each call, holding the same entry objects that later merges modify.
     */
    public List<ConfigurableDeviceInfo> getDevices() {
        return new ArrayList<>(devicesById.values());
    }

    /**
     * Only forwards to BleSearchService; the HiWifi poll and the scan flags are untouched.
     */
    public void stopListening() {
        BleSearchService.getInstance().restartSearchCountdown();
    }

    /**
     * Private, one instance through InstanceHolder. BLE found, updated and lost events become ADD,
     * UPDATE and DELETE in the merged list.
     */
    private DeviceScanManager() {

        BleSearchService.getInstance().setBleConfigListener(new DeviceSearchListener() {
            @Override
            public void onDeviceFound(ConfigurableDeviceInfo configurableDevice) {
                uSDKLogger.d("SEARCH", "SCA",
                        "onDeviceAdd device = %s", configurableDevice.toString());
                applyDeviceChange(configurableDevice, ChangeType.ADD);

            }

            @Override
            public void onDeviceUpdated(ConfigurableDeviceInfo configurableDevice) {
                uSDKLogger.d("SEARCH", "SCA",
                        "onDeviceUpdate device = %s", configurableDevice.toString());
                applyDeviceChange(configurableDevice, ChangeType.UPDATE);

            }

            @Override
            public void onDeviceLost(ConfigurableDeviceInfo configurableDevice, int flag) {
                uSDKLogger.d("SEARCH", "SCA",
                        "notifyDeviceRemove device = %s", configurableDevice.toString());
                // A BLE loss carries the BLE entry's config type code, so a device also found by
                // HiWifi can become an UPDATE rather than a loss.
                applyDeviceChange(configurableDevice, ChangeType.DELETE);
            }

        });

    }
}
