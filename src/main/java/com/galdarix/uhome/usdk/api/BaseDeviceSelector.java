/*
 * Ranks and filters the control channels (LAN, cloud, BLE) that can reach one device.
 * selectDevicesToConnect copies the caller's list and runs the copy through removal steps in a
 * fixed order, and sortByPriority orders a copy by getPriority, highest first. A channel's
 * priority is a type score from getTypePriority plus a status score from statusPriorities; a busy
 * channel that is not connected loses its type score. The keepOnline flag, set through setEnabled,
 * decides whether LAN channels may be dropped while the app is in the background. Subclasses
 * supply logBestList and may override getTypePriority.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.ping.NetworkMonitor;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.CloudDevice;
import com.galdarix.uhome.control.local.api.LocalBLEDevice;
import com.galdarix.uhome.control.local.api.LocalDevice;
import com.galdarix.uhome.search.device.SearchManager;
import com.galdarix.uhome.usdk.api.interfaces.DeviceListProcessor;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.DevProtocolType;
import com.galdarix.uhome.usdk.base.service.AppLifecycleMonitor;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.base.service.SystemEventReceiver;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备筛选器.
 * <br>
 * 面向SDK的基础功能是:根据有无网络，局域网发现是否能发现设备，APP支持弱联网功能等信息对设备调度的优先权进行排序，以得到一个最合适的设备工作方式.
 *
 */
public abstract class BaseDeviceSelector implements DeviceListProcessor {

    /**
     * Status scores rise by 10 from unconnected (10) to ready (50). They are larger than the LAN,
     * cloud and BLE type scores of 3, 2 and 1, so status usually decides the order: a ready cloud
     * channel (52) outranks a connecting LAN channel (33). Statuses missing from the map add
     * nothing.
     */
    private Map<DeviceStatus, Integer> statusPriorities;
    /**
     * removeLocalOnReduction reads this flag and setEnabled writes it. The atomic wrapper makes a
     * change made on one thread visible to a selection running on another.
     */
    private AtomicBoolean keepOnline;

    /**
     * 创建一个设备筛选器.
     *
     * @param keepOnline 是否保持在线
     */
    public BaseDeviceSelector(boolean keepOnline) {
        this.keepOnline = new AtomicBoolean(keepOnline);

        statusPriorities = new HashMap<>(5);
        statusPriorities.put(DeviceStatus.STATUS_UNCONNECT, 10);
        statusPriorities.put(DeviceStatus.STATUS_OFFLINE, 20);
        statusPriorities.put(DeviceStatus.STATUS_CONNECTING, 30);
        statusPriorities.put(DeviceStatus.STATUS_CONNECTED, 40);
        statusPriorities.put(DeviceStatus.STATUS_READY, 50);
    }

    /**
     * Used when the device type is not considered. The result holds at most the first exact
     * LocalDevice, and only when a token is set, that channel has a non-null uplusId and the
     * device is a main device. Otherwise the list is empty, so no channel is chosen.
     */
    private List<AbsControlDevice> filterLocalDevice(uSDKDevice usdkDevice, List<AbsControlDevice> controlDeviceList) {
        List<AbsControlDevice> result = new ArrayList<>();
        // TextUtils.isEmpty is true for a null or empty token, and either one yields no channel.
        if (TextUtils.isEmpty(ServiceConfig.getInstance().getToken())) {
            return result;
        }
        if (usdkDevice == null) return result;

        AbsControlDevice localDevice = getDeviceOfType(LocalDevice.class, controlDeviceList);
        if (localDevice == null) return result;

        String uplusId = localDevice.getUplusId();
        if (uplusId != null && usdkDevice.isMainDevice()) {
            result.add(localDevice);
        }

        return result;
    }

    /**
     * Works on a copy, so the caller's list object is not modified. With careAboutDeviceType
     * false, filterLocalDevice alone decides the result. Otherwise each step below removes
     * channels from the copy, and whatever survives every step is returned unsorted. A null device
     * yields an empty list.
     */
    @Override
    public List<AbsControlDevice> selectDevicesToConnect(uSDKDevice device, boolean careAboutDeviceType, List<AbsControlDevice> controlDevices) {
        List<AbsControlDevice> list;
        if (device == null) {
            uSDKLogger.d("needConnect with null device");
            list = new ArrayList<>();
        } else {
            ArrayList<AbsControlDevice> controlDeviceList = new ArrayList<>(controlDevices);
            if (!careAboutDeviceType) {
                list = filterLocalDevice(device, controlDeviceList);
            } else {
                // Busy unconnected LAN channels are removed first, so the later LocalDevice checks
                // see only a LAN channel that is still usable, if there is one.
                removeBusyLocalDevices(controlDeviceList);
                removeLocalOnReduction(device, controlDeviceList);

                removeLocalDeviceWithoutToken(device, controlDeviceList);
                removeUnusableBleDevices(device, controlDeviceList);

                // Network filtering runs last. removeUnusableBleDevices has already required a
                // cloud channel before keeping BLE, so with no network a BLE channel can survive
                // even though the LAN and cloud channels it was judged against are then removed.
                filterByNetworkState(device, controlDeviceList);
                logBestList(device, "need connect", controlDeviceList);
                list = controlDeviceList;
            }

        }
        return list;
    }

    /**
     * Returns null, not an empty list, when the list is null or empty or the device is null.
     * Otherwise the copy is sorted in descending order of getPriority. Collections.sort is stable,
     * so channels with equal priority keep their input order.
     */
    @Override
    public List<AbsControlDevice> sortByPriority(uSDKDevice device, List<AbsControlDevice> controlDeviceList) {
        ArrayList<AbsControlDevice> iDevices = null;
        if (CollectionUtil.isNullOrEmpty(controlDeviceList)) {
            uSDKLogger.d("sortByPriority with null control device list");
        } else if (device == null) {
            uSDKLogger.d("sortByPriority with null device");
        } else {
            iDevices = new ArrayList<>(controlDeviceList);
            // A single channel needs no sorting, only logging.
            if (iDevices.size() == 1) {
                logBestList(device, "sort result", iDevices);
            } else {
                Collections.sort(iDevices, (o1, o2) -> comparePriority(device, o1, o2));
                logBestList(device, "sort result", iDevices);
            }
        }
        return iDevices;
    }

    /**
     * The comparison is reversed so that higher priority sorts first: priorities 53 and 32 give
     * -1, which places the 53 channel ahead.
     */
    private int comparePriority(uSDKDevice device, AbsControlDevice o1, AbsControlDevice o2) {
        return getPriority(device, o1) > getPriority(device, o2) ? -1
                : (getPriority(device, o1) == getPriority(device, o2) ? 0 : 1);
    }

    /**
     * 计算设备的优先级.
     *
     * @param device        设备 device
     * @param controlDevice 控制设备 controlDevice
     * @return 优先级值
     */
    protected int getPriority(uSDKDevice device, AbsControlDevice controlDevice) {
        if (controlDevice == null) return 0;
        int priority = getTypePriority(device, controlDevice);
        // A busy channel that is neither READY nor CONNECTED keeps only its status score. For
        // example, a busy CONNECTING cloud channel scores 0 + 30 = 30 instead of 32.
        if (controlDevice.isBusy() && !isConnected(controlDevice)) {
            priority = 0;// 忙碌且未连接的设备不能作为一个选择方案
        }
        final Integer statusPriority = statusPriorities.get(controlDevice.getStatus());
        if (statusPriority != null) {
            priority += statusPriority;
        }

        return priority;
    }

    /**
     * 计算设备类型的优先级.
     *
     * @param device        device
     * @param controlDevice controlDevice
     * @return int
     */
    protected int getTypePriority(uSDKDevice device, AbsControlDevice controlDevice) {
        if (device == null || controlDevice == null) return 0;
        int priority = 0;
        // The class comparison is exact, so a subclass of these types gets no type score here and
        // stays at 0.
        if (controlDevice.getClass().equals(LocalDevice.class)) {
            priority = 3;
        } else if (controlDevice.getClass().equals(CloudDevice.class)) {
            priority = 2;
        } else if (controlDevice.getClass().equals(LocalBLEDevice.class)) {

            // The BLE score depends on SearchManager's current entry for this device id, so it
            // follows whatever search results exist at the time of the call.
            DeviceInfo bleDevice = SearchManager.getInstance().getBleDevice(device.getDeviceId());
            // A BLE entry with accessory Wi-Fi 0 lifts BLE to 60, so an unconnected BLE
            // channel (70) outranks a ready LAN channel (53).
            if (bleDevice != null && bleDevice.getAccessoryWifi() == 0) {
                priority = 60;
            } else {
                // With no search entry, or with a non-zero accessory Wi-Fi value, BLE gets the
                // lowest type score of the three.
                priority = 1;
            }
        }
        return priority;
    }

    /**
     * 本地连接设备的token状态不为0,
     * 并且不是复杂设备、设备状态不是未连接,
     * 并且没有云连接设备时，需要删除本地连接设备
     */
    protected void removeLocalDeviceWithoutToken(uSDKDevice device, ArrayList<AbsControlDevice> controlDeviceList) {

        // The LAN channel is kept if any of these holds: there is no LAN channel, its security
        // version is 0, the device is complex, or the device is STATUS_UNCONNECT. Only when none
        // holds does a missing cloud channel cause its removal. The device must be non-null here.
        final AbsControlDevice localControlDev = getDeviceOfType(LocalDevice.class, controlDeviceList);
        if (localControlDev == null || localControlDev.getSecurityVersion() == 0 || device.isComplexDevice() || device.getStatus() == uSDKDeviceStatusConst.STATUS_UNCONNECT) {
            return;
        }
        final AbsControlDevice cloudControlDev = getDeviceOfType(CloudDevice.class, controlDeviceList);
        if (cloudControlDev == null) {
            uSDKLogger.d("remove no token local device<%s>", localControlDev.getDeviceId());
            controlDeviceList.remove(localControlDev);
        }

    }

    /**
     * Returns the first entry whose class is exactly classType, skipping null entries; subclasses
     * do not match. Null arguments log a warning and return null, which callers treat as "no such
     * channel".
     */
    protected AbsControlDevice getDeviceOfType(Class<?> classType, List<AbsControlDevice> controlDevices) {
        if (classType == null || controlDevices == null) {
            uSDKLogger.w("getControlDeviceWithType with classType=" + classType + " controlDeviceList=" + controlDevices);
            return null;
        }
        AbsControlDevice device = null;
        for (AbsControlDevice controlDevice : controlDevices) {
            if (controlDevice != null && controlDevice.getClass().equals(classType)) {
                device = controlDevice;
                break;
            }
        }
        return device;
    }

    /**
     * The new value only affects later calls to removeLocalOnReduction; lists that were already
     * selected are not revisited.
     */
    @Override
    public void setEnabled(boolean keepOnline) {
        this.keepOnline.set(keepOnline);
    }

    /**
     * 把为有蓝牙但是不能用的蓝牙设备，过滤到。（可能是没有云或者buletooth disable）
     *
     * @param device         设备
     * @param controlDevices 控制设备列表
     */
    protected void removeUnusableBleDevices(uSDKDevice device, ArrayList<AbsControlDevice> controlDevices) {
        // Only the first LocalBLEDevice of that exact class is examined and possibly removed.
        final AbsControlDevice bleControlDev = getDeviceOfType(LocalBLEDevice.class, controlDevices);
        if (bleControlDev == null) {
            return;
        }

        final AbsControlDevice cloudControlDev = getDeviceOfType(CloudDevice.class, controlDevices);
        //当没有云端设备时，过滤蓝牙
        if (cloudControlDev == null) {

            uSDKLogger.d("no token ble device<%s|%s>", bleControlDev.getDeviceId(), bleControlDev.getStatus());
            controlDevices.remove(bleControlDev);

            // 当手机蓝牙未打开,过滤蓝牙
        } else if (!(BluetoothUtil.isBluetoothEnabled())) {
            uSDKLogger.d("blue tooth is not enable so remove ble device<%s|%s>", bleControlDev.getDeviceId(), bleControlDev.getStatus());
            controlDevices.remove(bleControlDev);

        } else {
            // localControlDev may be null because earlier steps removed it. isConnected(null)
            // returns false, so in that case only the cloud channel's state counts.
            final AbsControlDevice localControlDev = getDeviceOfType(LocalDevice.class, controlDevices);
            //当本地设备和远程设备至少有一个是connect成功的时候，不连接蓝牙
            if (isConnected(cloudControlDev) || isConnected(localControlDev)) {

                uSDKLogger.d("local or cloud is positive state so remove ble device<%s|%s>", bleControlDev.getDeviceId(), bleControlDev.getStatus());
                controlDevices.remove(bleControlDev);

            } else {// 当局域网，远程都未连接上，且未搜索到设备、蓝牙设备也未连接时，过滤蓝牙
                // BLE is kept here only if search found a BLE entry for the device or BLE is
                // already connected.
                if (SearchManager.getInstance().getBleDevice(device.getDeviceId()) == null && !isConnected(bleControlDev)) {
                    uSDKLogger.d("not find so remove ble device<%s|%s>", bleControlDev.getDeviceId(), bleControlDev.getStatus());
                    controlDevices.remove(bleControlDev);
                }
            }


        }

    }


    /**
     * Only READY and CONNECTED count as connected; CONNECTING does not.
     */
    private boolean isConnected(AbsControlDevice controlDevice) {
        return controlDevice != null && (controlDevice.getStatus() == DeviceStatus.STATUS_READY || controlDevice.getStatus() == DeviceStatus.STATUS_CONNECTED);
    }

    /**
     * Called with the filtered or sorted list after a selection is made.
     */
    protected abstract void logBestList(uSDKDevice device, String prompt,
                                        ArrayList<AbsControlDevice> bestDeviceList);

    /**
     * 当前网络不可用时，移除局域网和云端控制设备。
     */
    private void filterByNetworkState(uSDKDevice device, ArrayList<AbsControlDevice> deviceList) {
        boolean networkAvailable = NetworkMonitor.getInstance().isNetworkAvailable(ServiceConfig.getInstance().getContext());
        if (!networkAvailable) {

            // Only the first exact LocalDevice and the first exact CloudDevice are removed. BLE
            // and other channel types stay, so without a network only channels such as BLE remain.
            final AbsControlDevice localControlDev = getDeviceOfType(LocalDevice.class, deviceList);
            if (localControlDev != null) {
                deviceList.remove(localControlDev);
            }

            final AbsControlDevice cloudControlDev = getDeviceOfType(CloudDevice.class, deviceList);
            if (cloudControlDev != null) {
                deviceList.remove(cloudControlDev);
            }

        }

    }

    /**
     * Remove local deviceList on reduction.
     *
     * @param device         device
     * @param deviceArrayList deviceArrayList
     */
    protected void removeLocalOnReduction(uSDKDevice device, ArrayList<AbsControlDevice> deviceArrayList) {
        // The LAN channel is dropped only when all of these hold: keepOnline is false, the app is
        // not both in the foreground with the screen on, and the device uses the EPP protocol. For
        // example, an EPP device with the screen off and keepOnline false loses its LAN channel,
        // while the same device in the foreground with the screen on keeps it.
        if (keepOnline.get()) return;
        if (AppLifecycleMonitor.getInstance().isForeground()
                && SystemEventReceiver.getInstance().isScreenOn()) return;
        if (device.getProtocolType() != DevProtocolType.DEV_PROT_EPP) return;
        AbsControlDevice localControlDevice = getDeviceOfType(LocalDevice.class, deviceArrayList);
        if (localControlDevice == null) return;
        deviceArrayList.remove(localControlDevice);
        uSDKLogger.d("loadReduction to the local control dev status=" + localControlDevice.getStatus());
    }

    /**
     * 移除忙碌且未连接的局域网设备。
     *
     * @param deviceList deviceList
     */
    protected void removeBusyLocalDevices(ArrayList<AbsControlDevice> deviceList) {
        // Matches are collected first and removed afterwards, because removing from deviceList
        // inside its for-each loop would throw ConcurrentModificationException.
        final ArrayList<AbsControlDevice> needDels = new ArrayList<>();
        // 查找那些局域网设备,并且设备是busy的，并且设备不是连接状态的
        for (AbsControlDevice controlDevice : deviceList) {
            // Uses instanceof, so subclasses of LocalDevice are matched too, unlike the
            // exact-class match in getDeviceOfType.
            if ((controlDevice instanceof LocalDevice) && controlDevice.isBusy() && !isConnected(controlDevice)) {
                needDels.add(controlDevice);
            }

        }

        uSDKLogger.d("remove busy device = " + needDels.toString());

        deviceList.removeAll(needDels);
    }

}
