/*
 * Base for search services. A static block registers the search protocol once, when the class
 * loads. Each constructed instance registers an anonymous listener with the notifier-side
 * SearchManager, and that listener logs each native event and forwards it to one of five protected
 * hooks. The hooks are empty here; subclasses override the ones they need.
 */
package com.galdarix.uhome.search.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.SearchProtocol;
import com.galdarix.uhome.search.notifier.DeviceSearchListener;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;

/**
 * 基础搜索类
 */
public class SearchBase {

	/**
	 * This is the service-package SearchManager that drives native start and stop, not the
	 * notifier SearchManager the constructor registers with.
	 */
	protected SearchManager searchManager = SearchManager.getInstance();

	static {
		SearchProtocol.register();
	}

	/**
	 * The listener is registered before subclass field initializers run, so an event delivered
	 * during subclass construction reaches overridden hooks while their fields may still be null.
	 */
	SearchBase() {
		DeviceSearchListener searchListener = new DeviceSearchListener() {

			@Override
			public void onDeviceInfo(String moduleName, DeviceInfo device) {
				uSDKLogger.d("SEARCH", "LO", "notifyControlDeviceUpdate deviceInfo: %s ", device);
				notifyControlDeviceUpdate(moduleName, device);
			}

			@Override
			public void onDeviceDelete(String moduleName, String deviceID, int code) {
				uSDKLogger.d("SEARCH", "LO", "notifyControlDeviceDelete devId:%s reason : %d", deviceID, code);
				onControlDeviceDelete(moduleName, deviceID, code);
			}

			@Override
			public void onSmartConfigAck(String devId, int seedId, String uplusId) {
				uSDKLogger.d("SEARCH", "SCK", "notifySmartConfigACK, devId %s seedId %d", devId, seedId);
				// SearchBase.this is needed because the anonymous class has methods with the same
				// names; without it each call would recurse into itself.
				SearchBase.this.onSmartConfigAck(devId, seedId, uplusId);
			}

			@Override
			public void onDeviceFound(String devId, String bleDevId, String name, int typeMain, int typeMinor, String productCode, int accessoryWifi, int rssi, int triggerConfigurable) {
				uSDKLogger.d("SEARCH", "SCA", "notifyConfigDeviceFound, devId=%s-%s-%s", devId, name, bleDevId);
				SearchBase.this.onConfigDeviceFound(devId, bleDevId, name, typeMain, typeMinor, productCode, accessoryWifi, rssi, triggerConfigurable);
			}

			@Override
			public void onConfigDeviceDelete(String devId, int reason) {
				uSDKLogger.d("SEARCH", "SCA", "notifyConfigDeviceDel, devId:%s reason : %d", devId, reason);
				SearchBase.this.onConfigDeviceDelete(devId, reason);
			}
		};

		com.galdarix.uhome.search.notifier.SearchManager.getInstance().addListener(searchListener);
	}

	/**
	 * Empty defaults, so a subclass ignores any event whose hook it does not override.
	 */
	protected void notifyControlDeviceUpdate(String type, DeviceInfo device) {}

	protected void onControlDeviceDelete(String type, String id, int reason) {}

	protected void onSmartConfigAck(String devId, int seedId, String uplusId) {}

	protected void onConfigDeviceFound(String devId, String bleDevId, String name, int typeMain, int typeMinor, String productCode, int accessoryWifi, int rssi, int triggerConfigurable) {}

	protected void onConfigDeviceDelete(String deviceID, int reason) {}
}
