/*
 * Static helpers that filter a device list by device type and convert pair lists between
 * USmartPair and SmartDevicePair; the private constructor stops instantiation.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.smart.api.SmartDevicePair;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class DeviceAndPairUtils {

	private DeviceAndPairUtils() {
	}

	public static ArrayList<uSDKDevice> filterByType(final ArrayList<uSDKDevice> deviceList, final ArrayList<uSDKDeviceTypeConst> typeList) {
		ArrayList<uSDKDevice> devices = null;
		// Filtering is skipped, and the same list instance is returned, when typeList is null,
		// empty or contains ALL_TYPE; a null deviceList also comes back as null.
		if (deviceList != null && typeList != null && !typeList.isEmpty() && !typeList.contains(uSDKDeviceTypeConst.ALL_TYPE)) {
			devices = CollectionUtil.filter(deviceList, device -> isTypeMatched(typeList, device));
		} else {
			devices = deviceList;
		}
		return devices;
	}

	private static boolean isTypeMatched(final ArrayList typeList, final uSDKDevice source) {
		return typeList.contains(source.getType());
	}

	public static ArrayList<SmartDevicePair> toSmartPairs(List<USmartPair> pairArrayList) {
		if (pairArrayList == null) {
			pairArrayList = new ArrayList<>(0);
		}
		ArrayList<SmartDevicePair> targetList = new ArrayList<>(pairArrayList.size());
		// USmartPair extends SmartDevicePair, so the elements are added as they are; a null input
		// gives an empty list.
		targetList.addAll(pairArrayList);
		return targetList;
	}

	public static ArrayList<USmartPair> toPairs(List<SmartDevicePair> smartPairList) {
		if (smartPairList == null) {
			smartPairList = new ArrayList<>(0);
		}
		ArrayList<USmartPair> targetList = new ArrayList<>(smartPairList.size());
		for (SmartDevicePair pair : smartPairList) {
			// Each SmartDevicePair becomes a new USmartPair built from its name and value.
			targetList.add(new USmartPair(pair.getName(), pair.getValue()));
		}
		return targetList;
	}

}
