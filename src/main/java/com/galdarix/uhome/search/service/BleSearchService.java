/*
 * Runs BLE search in repeating rounds and keeps two timed tables of what it finds: devices that
 * can be configured and devices that can be controlled. The start and stop calls set or clear one
 * of two mode flags. beginSearch posts a native start to the messaging thread and schedules a stop
 * on the main-looper handler. endSearchRound posts the native stop and, while Bluetooth is on and
 * either mode flag is set, schedules the next round. Native found and lost events arrive through
 * the SearchBase hooks, update the tables, and are passed on to the single config listener or to
 * the control listener list.
 */
package com.galdarix.uhome.search.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AutoExpirationMap;
import com.galdarix.uhome.ble.hal.jni.BleHalDispatcher;
import com.galdarix.uhome.search.device.ConfigurableDeviceInfo;
import com.galdarix.uhome.search.device.ControlListener;
import com.galdarix.uhome.search.device.DeviceSearchListener;
import com.galdarix.uhome.search.notifier.SearchManager;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.service.BleSearchState;
import com.galdarix.uhome.usdk.base.api.DeviceManager;
import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.notify.BluetoothStateNotifier;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtil;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

//BLE搜索：1.支持设备配置; 2.支持设备控制; 3.支持两者兼顾
public class BleSearchService extends SearchBase {

	/**
	 * Holder class delays creating the singleton, and with it the HAL init and listener
	 * registration in the constructor, until the first getInstance call; JVM class initialization
	 * runs that creation once.
	 */
	private static class InstanceHolder {
		private static BleSearchService instance = new BleSearchService();
	}

	public static BleSearchService getInstance() {
		return InstanceHolder.instance;
	}

	private static final int SEARCH_TIME_MS = 15000;

	private static final int DEFAULT_SEARCH_DELAY_SEC = 30;

	private static final int MSG_START_SEARCH = 1;

	private static final int SCAN_INTERVAL_SEC = 60;

	private static final int SCAN_RETRY_COUNT = 5;

	private static final int MSG_STOP_SEARCH = 2;

	private static final int MAX_RETRY_TIMES = 6;

	private static final int STATE_IDLE = 0;

	/**
	 * All round timing runs on this main-looper handler. beginSearch and endSearchRound clear
	 * every pending message before they queue one, so those two paths leave at most one start or
	 * stop message queued.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);

	private int countdownSeconds;

	private int elapsedSeconds;

	/**
	 * Configurable devices keyed by devId. Entries are added with putWithWarnTime(devId, device,
	 * 15500, 500) and leave the table only in onConfigDeviceDelete.
	 */
	private AutoExpirationMap<String, ConfigurableDeviceInfo> configDevices;

	/**
	 * Control devices keyed by getDevId(), filled only by notifyControlDeviceUpdate and emptied
	 * only by onControlDeviceDelete.
	 */
	private AutoExpirationMap<String, DeviceInfo> controlDevices;

	/**
	 * Set true only when the native start returns 0, and set false only when the native stop
	 * returns 0; start and stop each check it, so neither is sent twice in a row.
	 */
	private AtomicBoolean searchRunning;
	private final List<ControlListener> controlListeners;

	private DeviceSearchListener configListener;

	/**
	 * Control mode flag; endSearchRound reads it to decide whether another round follows.
	 */
	private AtomicBoolean controlScanning;

	private AtomicBoolean configScanning;

	private BleSearchService() {

		// 初始化BLE相关
		BleHalDispatcher.getInstance().initHal();

		// onExpired does nothing; warning time is the point where an entry is reported lost.
		configDevices = new AutoExpirationMap<String, ConfigurableDeviceInfo>() {
			@Override
			public void onExpired(String k, ConfigurableDeviceInfo v) {}

			@Override
			public void onWarn(String key, ConfigurableDeviceInfo value) {
				if (value != null) {
					// Reports the configurable device as gone with reason 10, which arrives back
					// in onConfigDeviceDelete and removes it from this map.
					SearchManager.getInstance().postConfigDeviceDelete(value.getDevId(), 10);
				}
			}
		};

		// Same timing as the config table, but the loss is posted as a "ble" control-device delete
		// with reason 0.
		controlDevices = new AutoExpirationMap<String, DeviceInfo>() {
			@Override
			public void onExpired(String k, DeviceInfo v) {}

			@Override
			public void onWarn(String key, DeviceInfo value) {
				if (value != null)
					SearchManager.getInstance().postDeviceDelete("ble", value.getDevId(), 0);
			}
		};

		searchRunning = new AtomicBoolean(false);
		controlListeners = new ArrayList<>();
		controlScanning = new AtomicBoolean(false);
		configScanning = new AtomicBoolean(false);
		// 注册底层ble状态
		BluetoothStateNotifier.getInstance().addNotifier(this::onNativeState);
	}

	/**
	 * States 1 and 3 end the round and report every known device lost; any other state restarts
	 * search after 1000 ms.
	 */
	private void onNativeState(int state) {
		if ((state != 1)&&(state != 3)) {
			// The delay is posted on the messaging handler, not the main-looper one, so
			// removeCallbacksAndMessages in beginSearch or endSearchRound cannot cancel it.
			MessageCommunication.getInstance().getHandler().postDelayed(this::beginSearch,1000);
		}else{
			endSearchRound();
			removeAllDevices();
		}
	}

    /**
     * 通知所有已发现的设备消失
     */
	private void removeAllDevices() {
		// Reason 8 here differs from the 10 used when an entry times out, so listeners can tell
		// the two apart.
		for (String deviceId : configDevices.keySet()) {
			SearchManager.getInstance().postConfigDeviceDelete(deviceId, 8);
		}

		for (String deviceId : controlDevices.keySet()) {
			// Uses module "ble" and reason 0, the same values the control table's warn callback
			// posts.
			SearchManager.getInstance().postDeviceDelete("ble", deviceId, 0);
		}
	}

	/**
	 * Returns null for a null or empty id or when nothing matches. The direct key lookup is tried
	 * first; the scan of values compares getDevId() and only finds entries whose key differs from
	 * their devId.
	 */
	public DeviceInfo findControlDevice(String devId) {
		DeviceInfo device = null;
		if (TextUtils.isEmpty(devId)) {
			return device;
		}
		device = controlDevices.get(devId);
		if (device != null) {
			return device;
		}

		for (Object o : controlDevices.values()) {
			if (o != null && o instanceof DeviceInfo && devId.equals(((DeviceInfo) o).getDevId())) {
				device = (DeviceInfo) o;
				break;
			}
		}
		return device;
	}

	/**
	 * Always returns a new list. With a filter such as [A], a device whose type is null or B is
	 * skipped, and one of type A is kept.
	 */
	public ArrayList<DeviceInfo> getControlDevices(ArrayList<DeviceStatusInfo> deviceTypes) {
		ArrayList<DeviceInfo> result = new ArrayList<DeviceInfo>();
		// NULL means all.
		if (deviceTypes == null || deviceTypes.contains(DeviceStatusInfo.ALL_TYPE)) {
			result.addAll(controlDevices.values());
		} else {		
			for (Object o : controlDevices.values()) {
				if (o != null 
						&& o instanceof DeviceInfo
						&& ((DeviceInfo) o).getDeviceType() != null 
						&& deviceTypes.contains(((DeviceInfo) o).getDeviceType())) {
					result.add((DeviceInfo) o);
				}
			}
		}
		return result;
	}

	/**
	 * Reached through SearchBase for every module, but only "ble" reports made while control scan
	 * is on are used. For a known devId the incoming object is dropped: only the stored entry's
	 * update time is refreshed, and that entry is the one passed to listeners.
	 */
	@Override
	protected void notifyControlDeviceUpdate(String type, DeviceInfo deviceInfo) {

		if (!controlScanning.get()) {
			uSDKLogger.d("control scan is not start!");
			return;
		}

		if ("ble".equals(type)) {
			if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDevId())) {
				uSDKLogger.e("deviceInfo is error,%s", deviceInfo);
				return;
			}

			DeviceInfo d = controlDevices.get(deviceInfo.getDevId());

			if (d == null) {
				d = deviceInfo;
				// The first report's own object is stored, so callers holding it share the stored
				// instance.
				d.setUpdateTime(System.currentTimeMillis());
				// The device is retained by its BLE id before it is stored and announced.
				DeviceManager.getInstance().retainDevice(deviceInfo.getBleDevId());
				//应该定时移除
				controlDevices.putWithWarnTime(d.getDevId(), d, 15500, 500);
				notifyControlDeviceAdded(d);
			} else {
				d.setUpdateTime(System.currentTimeMillis());
				notifyControlDeviceUpdated(d);
			}
		}
	}

	/**
	 * 控制的设备移除
	 * @param module 模块
	 * @param deviceId 设备ID
     */
	@Override
	protected void onControlDeviceDelete(String module, String deviceId, int reason) {
		// Unknown ids are ignored, so a repeated delete for the same device sends no second
		// removal notice; reason is passed through unchanged.
		if ("ble".equals(module)) {

			if (deviceId == null) {
				uSDKLogger.e("handleControlDeviceDel with null deviceId");
				return;
			}

			DeviceInfo deviceInfo = controlDevices.get(deviceId);
			if (deviceInfo != null) {
                //从定时列表中移除
				controlDevices.remove(deviceId);
				notifyControlDeviceRemoved(deviceInfo, reason);
			}
		}
	}

    /**
     * 配置设备发现
     * @param devId 设备ID
     * @param bleDevId ble设备ID
     * @param name 设备名称
     * @param typeMain 设备大类
     * @param typeMinor 设备小类
     * @param productCode 产品编码
     * @param accessoryWifi 是否带wifi
     * @param rssi 信号强度
     * @param triggerConfigurable 是否可触发配置
     */
	@Override
	protected void onConfigDeviceFound(String devId, String bleDevId, String name, int typeMain, int typeMinor, String productCode, int accessoryWifi, int rssi, int triggerConfigurable) {
		// Reports that arrive while config scan is off are dropped, even for devices already in
		// the table.
		if (!configScanning.get()) {
			uSDKLogger.d("config scan is not start! ");
			return;
		}

		ConfigurableDeviceInfo device = configDevices.get(devId);
		if (device == null) {
			device = new ConfigurableDeviceInfo();
			device.setDevId(devId);
			device.setBleDevId(bleDevId);
			device.setName(name);
			device.setTypeMain(DeviceStatusInfo.fromCode(typeMain));
			device.setTypeMinor(typeMinor);
			device.setProductCode(productCode);
			// accessoryWifi 1 maps to config type code 1 and any other value to 2; for example 0
			// gives 2.
			device.setConfigTypeCode(accessoryWifi == 1 ? 1 : 2);
			device.setTriggerConfigurable(triggerConfigurable == 1);
			// selfBound is set only when the device is first created; updates leave it as is.
			device.setSelfBound(true);
			device.setUpdateTime(System.currentTimeMillis());
			configDevices.putWithWarnTime(devId, device, 15500, 500);
			if (configListener != null) {
				uSDKLogger.d("SEARCH", "BLE", "mConfigListener not null, callback %s add", devId);
				configListener.onDeviceFound(device);
			} else {
				uSDKLogger.w("SEARCH", "BLE", "mConfigListener is null, so give up %s add", devId);
			}
		} else {
			// Update path refreshes the same fields as creation except devId and selfBound, then
			// tells the listener the device was updated.
			device.setBleDevId(bleDevId);
			device.setName(name);
			device.setTypeMain(DeviceStatusInfo.fromCode(typeMain));
			device.setTypeMinor(typeMinor);
			device.setProductCode(productCode);
			device.setConfigTypeCode(accessoryWifi == 1 ? 1 : 2);
			device.setTriggerConfigurable(triggerConfigurable == 1);
			device.setUpdateTime(System.currentTimeMillis());

			if (configListener != null) {
				uSDKLogger.d("SEARCH", "BLE", "mConfigListener not null, callback %s update", devId);
				configListener.onDeviceUpdated(device);
			} else {
				uSDKLogger.w("SEARCH", "BLE", "mConfigListener is null, so give up %s update", devId);
			}
		}
	}

	/**
	 * 配置设备移除
	 * @param deviceID
	 * @param reason
     */
	@Override
	protected void onConfigDeviceDelete(String deviceID, int reason) {

		// The listener hears about a loss only if the device was still in the table, so a second
		// delete for the same id is silent.
		ConfigurableDeviceInfo device = configDevices.get(deviceID);
		if (device != null) {
			//从定时列表中移除
			configDevices.remove(deviceID);
			//移除回调
			if (configListener != null) {
				configListener.onDeviceLost(device, reason);
			}
		}
	}

	public void setBleConfigListener(DeviceSearchListener listener) {
		this.configListener = listener;
	}

	/**
	 * The flag is set before the round starts so that endSearchRound sees it and schedules the
	 * next round. Success is reported at once, while the native start is still only posted.
	 * Devices already in the table are then replayed as found.
	 */
	public void startConfigScan(ICallback<Void> callback) {

		configScanning.set(true);
		if (!searchRunning.get()) {
			beginSearch();
		}

		CallbackUtils.notifySuccess(callback, null);
		notifyConfigDevicesAdded();
	}

    /**
     * 通知配置的设置已经添加到数组
     */
	private void notifyConfigDevicesAdded() {
		if (configListener != null) {
			for (Map.Entry<String, ConfigurableDeviceInfo> entry : configDevices.entrySet()) {
				configListener.onDeviceFound(entry.getValue());
			}
		}
	}

	public void stopConfigScan(ICallback<Void> callback) {
 
		// If control scan is still on, endSearchRound still stops the current round but schedules
		// a new one; the search keeps cycling until both flags are clear.
		configScanning.set(false);
		// 当设备非搜索中的时候无需操作
		if (searchRunning.get()) {
			endSearchRound();
		}

		CallbackUtils.notifySuccess(callback, null);
	}

	/**
	 * Same order as startConfigScan: flag, start if idle, immediate success, replay of known
	 * control devices.
	 */
	public void startControlScan(ICallback<Void> callback) {
		controlScanning.set(true);
		if (!searchRunning.get()) {
			beginSearch();
		}
		CallbackUtils.notifySuccess(callback, null);
		notifyControlDevicesAdded();
	}

	private void notifyControlDevicesAdded() {
		if (configListener != null) {
			for (Map.Entry<String, DeviceInfo> entry : controlDevices.entrySet()) {
				notifyControlDeviceAdded(entry.getValue());
			}
		}
	}

    /**
     * 停止扫描
     * @param callback
     */
	public void stopControlScan(ICallback<Void> callback) {
		// Ends the running round. A new round is scheduled only if config scan is still set.
		controlScanning.set(false);
		// 当设备非搜索中的时候无需操作
		if (searchRunning.get()) {
			endSearchRound();
		}

		CallbackUtils.notifySuccess(callback, null);
	}

	/**
	 * Returning false lets the Handler's own handleMessage also run after this callback; other
	 * message codes are ignored.
	 */
	private boolean handleMessage(Message message) {

		switch (message.what) {
		case MSG_START_SEARCH:
			//开始搜索，共持续15秒
			beginSearch();
			break;
		case MSG_STOP_SEARCH:
			//停止搜索
			endSearchRound();
			break;
		}
		return false;
	}

	/**
	 * Sets the countdown to 30 s. It starts a round when no native search is running; otherwise it
	 * only zeroes elapsedSeconds.
	 */
	public void restartSearchCountdown() {
		countdownSeconds = DEFAULT_SEARCH_DELAY_SEC;
		if (!searchRunning.get()) {
			beginSearch();
		} else {
			elapsedSeconds = 0;
		}
	}

	/**
	 * Pending messages are cleared first so that a stop or start left from an earlier round cannot
	 * fire in the middle of this one. With Bluetooth off nothing is scheduled, and the cycle stays
	 * stopped until beginSearch is called again, for example from onNativeState.
	 */
	private void beginSearch() {
		handler.removeCallbacksAndMessages(null);
		if (!BluetoothUtil.isBluetoothEnabled()) {
			uSDKLogger.w("SEARCH", "BLE", "===> ble adapter is off!");
			return;
		} else {
			postStartNativeSearch();
			//15s后停止本轮搜索
			handler.sendEmptyMessageDelayed(MSG_STOP_SEARCH, getSearchTime());
		}
	}

	private long getSearchTime() {
		
		int sec = 15;
		uSDKLogger.d("SEARCH", "BLE", "getSearchTime = " + sec);
		// The multiply is done in long: 15 gives 15000 ms.
		return (long) sec * 1000;
	}

	/**
	 * Clears the pending stop, so calling this early ends the round at once. The next round is
	 * queued only if a mode flag is still set.
	 */
	private void endSearchRound() {
		handler.removeCallbacksAndMessages(null);
		postStopNativeSearch();
		//如果当前蓝牙可用，当前正在扫描设备时，则需要在下一次搜索一次
		if (BluetoothUtil.isBluetoothEnabled() && (controlScanning.get() || configScanning.get())) {
			// 决定下一轮何时搜索
			handler.sendEmptyMessageDelayed(MSG_START_SEARCH, getSearchSpan());
		}
	}

	private long getSearchSpan() {
		
		double sec = 0.5;
		uSDKLogger.d("SEARCH", "BLE", "getSearchSpan = " + sec);
		// The cast comes after the multiply, so 0.5 s gives 500 ms instead of truncating to 0.
		return (long) (sec * 1000);
	}

	private boolean isSearchPending() {
		return false;
	}

	/**
	 * Native start and stop are both posted to the same messaging handler, so they run in the
	 * order they were requested.
	 */
	private void postStartNativeSearch() {
		MessageCommunication.getInstance().getHandler().post(this::startNativeSearch);
	}

	private void startNativeSearch() {
		uSDKLogger.d("SEARCH", "BLE", "startNativeSearch Config=%s,Control=%s,running=%s", configScanning.get(), controlScanning.get(), searchRunning.get());
		if (!searchRunning.get()) {
			int ret = searchManager.startSearch(SearchNative.SEARCH_BLE_MODULE);
			// A nonzero return leaves searchRunning false, so the next beginSearch tries the
			// native start again. BleSearchState mirrors the flag.
			searchRunning.set(ret == 0);
			BleSearchState.getInstance().setActive(searchRunning.get());
			uSDKLogger.d("SEARCH", "BLE", "startNativeSearch ret = %d", ret);
		}
	}

	private void postStopNativeSearch() {
		MessageCommunication.getInstance().getHandler().post(this::stopNativeSearch);
	}

	private void stopNativeSearch() {
		uSDKLogger.d("SEARCH", "BLE", "stopNativeSearch Config=%s,Control=%s,running=%s", configScanning.get(), controlScanning.get(), searchRunning.get());
		if (searchRunning.get()) {
			int ret = searchManager.stopSearch(SearchNative.SEARCH_BLE_MODULE);
			// A nonzero return keeps searchRunning true, so a later stop call retries the native
			// stop.
			searchRunning.set(!(ret == 0));
			BleSearchState.getInstance().setActive(searchRunning.get());
			uSDKLogger.d("SEARCH", "BLE", "stopNativeSearch ret = %d", ret);
		}
	}

	private void notifyControlDeviceRemoved(DeviceInfo deviceInfo, int reason) {
		// The lock is held while listeners are called. A listener that adds or removes a control
		// listener from inside this callback, on the same thread, changes the ArrayList during
		// iteration and gets ConcurrentModificationException.
		synchronized (controlListeners) {
			uSDKLogger.d("SEARCH", "BLE", "sendControlDeviceDel deviceInfo =  " + deviceInfo);
			for (ControlListener listener : controlListeners) {
				listener.onDeviceRemoved(deviceInfo, reason);
			}
		}
	}

	private void notifyControlDeviceAdded(DeviceInfo deviceInfo) {
		synchronized (controlListeners) {
			uSDKLogger.d("SEARCH", "BLE", "sendControlDeviceAdd deviceInfo =  " + deviceInfo);
			for (ControlListener listener : controlListeners) {
				listener.onDeviceAdded(deviceInfo);
			}
		}
	}

	private void notifyControlDeviceUpdated(DeviceInfo deviceInfo) {
		synchronized (controlListeners) {
			uSDKLogger.d("SEARCH", "BLE", "sendControlDeviceUpdate deviceInfo =  " + deviceInfo);
			for (ControlListener listener : controlListeners) {
				listener.onDeviceUpdated(deviceInfo);
			}
		}
	}

    /**
     * The same lock as the notify methods, so the list is not changed while another thread is
     * notifying.
     */
    public void addControlListener(ControlListener listener) {
		synchronized (controlListeners) {
			controlListeners.add(listener);
		}
	}

	public void removeControlListener(ControlListener listener) {
		synchronized (controlListeners) {
			controlListeners.remove(listener);
		}
	}
}
