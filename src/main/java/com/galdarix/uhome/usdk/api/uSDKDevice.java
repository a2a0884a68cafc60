package com.galdarix.uhome.usdk.api;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.Converter;
import com.galdarix.library.common.util.ScheduledTask;
import com.galdarix.library.common.util.TimeUtils;
import com.galdarix.uhome.control.base.SubDeviceIds;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceAlarm;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceBindInfoListener;
import com.galdarix.uhome.control.base.api.DeviceEventListener;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.api.NetworkQualityInfo;
import com.galdarix.uhome.control.base.device.DeviceCloudApi;
import com.galdarix.uhome.control.cloud.api.CloudChannel;
import com.galdarix.uhome.control.cloud.api.CloudClient;
import com.galdarix.uhome.control.cloud.api.CloudDevice;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusListener;
import com.galdarix.uhome.control.cloud.service.CloudControlService;
import com.galdarix.uhome.control.local.api.DeviceDataListener;
import com.galdarix.uhome.control.local.api.LocalBLEDevice;
import com.galdarix.uhome.control.local.api.LocalDevice;
import com.galdarix.uhome.control.local.model.OtaInfoWrapper;
import com.galdarix.uhome.control.local.service.LocalControlService;
import com.galdarix.uhome.control.local.ota.UpgradeChecker;
import com.galdarix.uhome.control.noumenon.device.NoumenonDevice;
import com.galdarix.uhome.search.device.SearchManager;
import com.galdarix.uhome.trace.api.BindTraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.api.TraceUtil;
import com.galdarix.uhome.usdk.api.callback.MainThreadPoster;
import com.galdarix.uhome.usdk.api.interfaces.DeviceDeleteListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListenerWithResource;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceNetQualityCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKReadAttributeCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;
import com.galdarix.uhome.usdk.base.api.ApiManager;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DevProtocolType;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceManager;
import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ResourceCallback;
import com.galdarix.uhome.usdk.base.api.StateListener;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.notify.BluetoothStateListener;
import com.galdarix.uhome.usdk.base.notify.BluetoothStateNotifier;
import com.galdarix.uhome.usdk.base.service.BleSearchState;
import com.galdarix.uhome.usdk.base.service.LocalSearchState;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.callback.SafeCallback;
import com.galdarix.uhome.usdk.bind.DeviceBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Inherits the identity setters used throughout from uSDKDeviceInfo, such as setDeviceId,
 * setUplusId and the module OTA flag setters. This class adds the set of transports and the
 * elected control device on top of them.
 */
public class uSDKDevice extends uSDKDeviceInfo {

    private static final long serialVersionUID = -7919399627544268516L;

    /**
     * Length of the OTA time window after binding, in milliseconds: 600 * 1000 = 600000.
     * isInTimeWindow compares now minus the bind timestamp against it, and openTimeWindow
     * schedules the closing timer for the part that remains.
     */
    private static final int MAX_TIME_WINDOW = 600 * 1000;

    /**
     * Set by a successful checkBoardFOTAInfo and handed to requestFota by startBoardFOTA. It is
     * cleared when the cloud FOTA listener reports upgrade status 0, so startBoardFOTA may pass
     * null if no check has succeeded since then.
     */
    private FOTAInfo cachedFOTAInfo;

    /**
     * Cloud channel returned by the last successful subscribeResource. unsubscribeResource needs
     * it, and it is cleared once its resource name list becomes empty after a successful
     * unsubscribe.
     */
    private CloudChannel mP2PHandle;

    /**
     * App listener. It is read fresh inside each callback, so replacing it takes effect at the
     * next event. BLE data and board FOTA events reach it only when it is a DeviceListener, and
     * resource data only when it is an IuSDKDeviceListenerWithResource.
     */
    private IuSDKDeviceListener deviceListener;

    /**
     * Elected transport that every public command goes through. setControlDevice changes it after
     * an election. tryActivateControlDevice changes it when a new transport of the same class
     * replaces a slot. destroyControlDev does not touch it, so it can briefly refer to a transport
     * whose slot is already null.
     */
    private AbsControlDevice mControlDevice;

    /**
     * Each slot is null when that path is absent. getRealDeviceList reads them in the fixed order
     * cloud, local, noumenon, BLE, and that order matters to keepConnectionAll, which stops at the
     * cloud entry in its special case.
     */
    private LocalDevice mLocalDevice;
    private CloudDevice mCloudDevice;
    private NoumenonDevice mNoumenonDevice;
    private LocalBLEDevice mLocalBLEDevice;

    /**
     * Last status published to the app, after offlineReasonIntoStatus and careIntoStatus have been
     * applied. notifyStatusChange publishes only when the mapped status differs from it, and
     * getStatus returns it instead of the raw transport status.
     */
    private DeviceStatus mDeviceStatus;
    private ConcurrentHashMap<String, String> mBaseInfoMap;

    /**
     * Created in init and removed and nulled in destroy. A token change triggers
     * refreshConnection.
     */
    private ServiceConfig.ConfigObserver mTokenObserver;
    private StateListener mSystemListener;

    /**
     * Whether connections should also fetch properties. connectNeedProperties sets it, connect and
     * disconnect clear it, and it is passed to doConnect and read by getHighestStatus.
     */
    private AtomicBoolean mNeedProperty;
    /**
     * Care flag: true after connect or connectNeedProperties, false after disconnect or destroy.
     * It decides whether a vanished local transport is dropped, whether UNCONNECT is shown as
     * OFFLINE, whether the device may be hidden or removed, and whether the selector keeps
     * connections.
     */
    private AtomicBoolean mIsCare;
    /**
     * Whether the app currently sees this device. updateControlDevice sets it when the device is
     * not hidden. checkNotifyDel clears it just before notifying removal, so one removal is
     * reported only once.
     */
    private AtomicBoolean mIsShow;

    /**
     * Null until refreshNetType first runs. getNetType reports NET_REMOTE while it is null.
     */
    private uSDKDeviceNetTypeConst mNetTypeConst;

    // 记录主设备ID
    private String mMainDeviceId;
    // 记录子设备
    private Map<String, uSDKDevice> mSubDeviceMap;
    // 设备删除回调
    private DeviceDeleteListener mDeviceDelListener;
    // 设备的协议类型
    private DevProtocolType mProtocolType;

    /**
     * Created on the first moduleOTA call. makeLocalDevice hands every new LocalDevice to it so an
     * upgrade in progress follows the current local transport.
     */
    private LocalOtaUpgrader mOTAHandler;

    /**
     * A value of 0 means no reason is recorded. Any other value makes offlineReasonIntoStatus
     * report OFFLINE, and, when the app cares, it makes electControlDevice keep the current
     * transports instead of electing. setOffLineReason also mirrors the value into the cloud
     * transport.
     */
    private int mOffLineReason;

    /**
     * mControlDeviceListener is attached only to the elected transport and publishes its events.
     * mGrabControlListener goes on every other transport and only reacts to their status, so a
     * better path can take over.
     */
    private DeviceEventListener mControlDeviceListener;
    private DeviceEventListener mGrabControlListener;
    /**
     * Batches DeviceInfo property changes onto the main thread. It is registered from
     * setControlDevice when exactly one transport exists.
     */
    private DeviceInfoMonitor mDeviceInfoMonitor;

    /**
     * Attribute cache that the merge in mergeInAttrMap diffs against, so only changed values are
     * published. It is cleared when the control transport goes offline and the best-ranked
     * transport is offline too.
     */
    private ConcurrentHashMap<String, DeviceAttribute> mAttrMap;
    /**
     * Closing timer of the OTA window. openTimeWindow cancels a running one before scheduling a
     * new one.
     */
    private ScheduledTask mTimeWindowTimer;

    /**
     * Set only by the three-argument constructor. They are read when a bind-info request runs with
     * no control device and no local transport on a device whose net type is not noumenon.
     */
    private String mBindInfoDeviceId;
    private String mBindInfoIp;
    private int mBindInfoPort;

    /**
     * Set only by the public single-argument constructor. authToDeviceInvalid sends it to the
     * cloud API when no control device exists, and it stays null for devices built by
     * createDevice.
     */
    private String mAuthInvalidDeviceId;

    /**
     * Builds an offline device with no uplus id through the private constructor, then records the
     * id for the cloud fallback of authToDeviceInvalid.
     */
    public uSDKDevice(String deviceId) {
        this(deviceId, null, false);
        mAuthInvalidDeviceId = deviceId;
    }

    /**
     * Returns null for a null or empty id. Otherwise the device starts offline, with no transports
     * and status STATUS_UNCONNECT.
     */
    protected static uSDKDevice createDevice(String deviceId, String uplusId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        return new uSDKDevice(deviceId, uplusId, false);
    }

    /**
     * The atomics and maps must exist before init, because init registers observers that can call
     * refreshConnection, and that reads mIsCare. The listeners are built before init for the same
     * reason. The device starts as STATUS_UNCONNECT with protocol DEV_PROT_STD.
     */
    private uSDKDevice(String deviceId, String uplusId, boolean online) {
        super(deviceId, uplusId, online);
        mNeedProperty = new AtomicBoolean(false);
        mIsCare = new AtomicBoolean(false);
        mIsShow = new AtomicBoolean(false);
        mDeviceInfoMonitor = new DeviceInfoMonitor();
        mAttrMap = new ConcurrentHashMap<>();
        mDeviceStatus = DeviceStatus.STATUS_UNCONNECT;
        initControlDeviceListener();
        this.mProtocolType = DevProtocolType.DEV_PROT_STD;
        init();
    }

    /**
     * A null id is ignored, so the device stays a main or standalone device. The link to the
     * parent is made only when the manager already knows the parent at this moment.
     */
    protected void setMainDeviceId(String mainDeviceId) {
        if (mainDeviceId == null) {
            return;
        }

        this.mMainDeviceId = mainDeviceId;

        uSDKDevice mainDevice = uSDKDeviceManager.getSingleInstance().getDevice(mainDeviceId);
        if (mainDevice != null) {
            mainDevice.addSubDevice(getDeviceId(), this);
        }
    }

    /**
     * Only a new key triggers notifySubDeviceListChange. Putting a device under an existing key
     * replaces the entry silently. The map is null only on an instance that skipped init.
     */
    void addSubDevice(String subDevId, uSDKDevice device) {
        if (this.mSubDeviceMap == null) {
            uSDKLogger.e("add sub device<%s> error", getDeviceId());
            return;
        }
        uSDKDevice oldSubDev = this.mSubDeviceMap.put(subDevId, device);
        if (oldSubDev == null) {
            NotifierHub.getInstance().notifySubDeviceListChange(this, getSubDeviceList());
        }
    }

    /**
     * A removal is published only when the id was present, so removing an unknown id twice
     * produces no events.
     */
    void removeSubDevice(String subDevId) {
        if (this.mSubDeviceMap == null) {
            uSDKLogger.e("remove sub device<%s> error", getDeviceId());
            return;
        }

        uSDKDevice oldSubDev = this.mSubDeviceMap.remove(subDevId);
        if (oldSubDev != null) {
            NotifierHub.getInstance().notifySubDeviceListChange(this, getSubDeviceList());
        }
    }

    /**
     * clearOfflineReason runs before any cloud transport exists, so here it only zeroes
     * mOffLineReason. The three registrations that follow all end in refreshConnection: system
     * foreground and power changes, token changes, and Bluetooth turning on.
     */
    private void init() {
        clearOfflineReason();
        this.mSubDeviceMap = new ConcurrentHashMap<>();
        if (mBaseInfoMap == null) {
            this.mBaseInfoMap = new ConcurrentHashMap<>();
        }

        registerSystemListener();

        this.mTokenObserver = new ServiceConfig.ConfigObserver<String>(ServiceConfig.ConfigKey.TOKEN) {
            @Override
            public void onChanged(String oldValue, String newValue) {
                refreshConnection();
            }
        };

        ServiceConfig.getInstance().addObserver(mTokenObserver);
        BluetoothStateNotifier.getInstance().addNotifier(state -> {
            // Bluetooth on and turning on trigger a refresh. Other values are ignored.
            if (state == BluetoothStateListener.STATE_ON || state == BluetoothStateListener.STATE_TURNING_ON) {
                refreshConnection();
            }
        });
    }

    /**
     * The listener object is created once and reused, so unRegisterSystemListener can remove the
     * same instance. Foreground and power events post refreshConnection onto TaskExecutor instead
     * of running it on the notifying thread.
     */
    private void registerSystemListener() {
        if (this.mSystemListener == null) {
            this.mSystemListener = new StateListener() {
                @Override
                public void onForegroundChanged(boolean foreground) {
                    TaskExecutor.getInstance().post(()->refreshConnection());
                }

                @Override
                public void onPowerChanged(boolean isOn) {
                    TaskExecutor.getInstance().post(()->refreshConnection());
                }
            };
        }

        ApiManager.getInstance().addListener(this.mSystemListener);
    }

    private void unRegisterSystemListener() {
        if (this.mSystemListener == null) {
            uSDKLogger.e("unRegisterSystemListener with a null SystemListener object");
            return;
        }

        ApiManager.getInstance().removeListener(this.mSystemListener);
    }

    /**
     * Both listeners call back into this object's shared state: mControlDevice, the transport
     * slots, mOffLineReason and mAttrMap. Which transport gets which listener is decided in
     * setControlDeviceListener.
     */
    private void initControlDeviceListener() {
        mGrabControlListener = new DeviceEventListener() {
            @Override
            public void onDeviceAlarmsChanged(List<DeviceAlarm> deviceAlarmList) {
                //无操作
            }

            @Override
            public void onDeviceAttributesChanged(HashMap<String, DeviceAttribute> attrs) {
                //无操作
            }

            @Override
            public void onDeviceStatusChanged(DeviceStatus onlineStatus, int errNo) {
                // CONNECTED falls through into READY, so a backup transport that connects both
                // probes the cloud state and triggers an election, in which it may outrank the
                // current control device. CONNECTING and UNCONNECT on a backup transport cause no
                // action.
                switch (onlineStatus) {
                    case STATUS_CONNECTED:
                        tryGetCloudDeviceState();
                    case STATUS_READY:
                        electControlDevice();
                        break;
                    case STATUS_OFFLINE:
                        // The first recorded reason wins: a later offline event does not overwrite
                        // a nonzero reason. errNo2OfflineReason keeps only the BLE-in-config-mode
                        // error id and turns every other code into 0.
                        if (getOffLineReason() == 0) {
                            setOffLineReason(errNo2OfflineReason(errNo));
                        }

                        // Drops local Wi-Fi or BLE transports that search no longer reports, then
                        // reconnects the rest according to the selector.
                        checkDelLocal();
                        refreshConnection();
                        break;
                }

                // Module OTA eligibility depends on which transports are connected, so it is
                // re-evaluated after every status change while a cloud transport exists.
                if (mCloudDevice != null) {
                    checkModuleOTAStatus();
                }
            }

            @Override
            public void onDeviceItemsChanged(List<AbsControlDevice> deviceItemList) {
                //无操作
            }
        };

        // Events of the elected transport. Alarms and attributes are published directly, and
        // status changes can trigger re-election before the resulting status is published.
        mControlDeviceListener = new DeviceEventListener() {
            @Override
            public void onDeviceAlarmsChanged(List<DeviceAlarm> deviceAlarmList) {
                notifyAlarmChange(deviceAlarmList);
            }

            @Override
            public void onDeviceAttributesChanged(HashMap<String, DeviceAttribute> deviceAttributeMap) {
                // When the cloud path is the only transport and it carries offline reason 65538,
                // incoming attributes clear the reason both here and on the cloud transport,
                // through setSpecialCloudOfflineCase(0).
                CloudDevice cloudDevice = mCloudDevice;
                if (isPureCloudDevice()
                        && cloudDevice != null && cloudDevice.getOffLineReason() == 65538) {
                    clearOfflineReason();
                }

                notifyAttributeChange(deviceAttributeMap);
            }

            @Override
            public void onDeviceStatusChanged(DeviceStatus controlDeviceStatus, int errNo) {
                // OFFLINE falls through into CONNECTING and UNCONNECT. After it records the
                // reason, it also runs checkDelLocal and electControlDevice, so a lost path is
                // replaced by the best remaining one.
                switch (controlDeviceStatus) {
                    case STATUS_CONNECTED:
                        tryGetCloudDeviceState();
                        break;
                    case STATUS_READY:
                        // Replays the full property map. notifyAttributeChange publishes only the
                        // entries that differ from mAttrMap, so repeated READY events cause no
                        // duplicate attribute events.
                        notifyAttributeChange(mControlDevice.getProperties());
                        break;
                    case STATUS_OFFLINE:
                        // The attribute cache is kept while any higher-ranked path is still alive.
                        // It is cleared only when the best-ranked transport is offline too, so
                        // fresh values are published again later.
                        if (getBestActiveStatus() == DeviceStatus.STATUS_OFFLINE) {
                            mAttrMap.clear();
                        }
                        if (getOffLineReason() == 0) {
                            setOffLineReason(errNo2OfflineReason(errNo));
                        }
                    case STATUS_CONNECTING:
                    case STATUS_UNCONNECT:
                        checkDelLocal();
                        electControlDevice();
                        break;
                }

                // This reads mControlDevice after the switch, which may already have elected
                // another transport. The published status is therefore the status of the current
                // control device, not necessarily controlDeviceStatus.
                notifyStatusChange(mControlDevice.getStatus(), errNo);
                refreshConnection();

                if (mCloudDevice != null) {
                    checkModuleOTAStatus();
                }
            }

            @Override
            public void onDeviceItemsChanged(List<AbsControlDevice> deviceItemList) {
                //无操作
            }
        };
    }

    /**
     * True only when the cloud transport is the single slot in use. For example, cloud plus BLE
     * gives false.
     */
    private boolean isPureCloudDevice() {
        List<AbsControlDevice> originalList = getRealDeviceList();
        return originalList.size() == 1 && originalList.get(0) instanceof CloudDevice;
    }

    /**
     * For example, an errNo equal to the BLE-in-config-mode error id is returned unchanged, and
     * any other errNo gives 0, which means no offline reason.
     */
    private int errNo2OfflineReason(int errNo) {
        return errNo == ErrorConst.ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE.getErrorId() ? errNo : 0;
    }

    /**
     * True exactly when a cloud transport slot is filled, whatever its connection state.
     */
    @ApiAnnotation
    public boolean isBound() {
        return isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE);
    }

    // 找到正在活动的设备中最优先的状态
    private DeviceStatus getBestActiveStatus() {
        // Ranks the current transports with the selector and returns the status of the first one.
        // An empty or null ranking gives STATUS_UNCONNECT.
        List<AbsControlDevice> originalList = getRealDeviceList();
        List<AbsControlDevice> sortDeviceList = uSDKDeviceManager.getSingleInstance().getDeviceSelector().sortByPriority(this, originalList);
        return CollectionUtil.isNullOrEmpty(sortDeviceList) ? DeviceStatus.STATUS_UNCONNECT : sortDeviceList.get(0).getStatus();
    }

    /**
     * The slot is chosen by runtime class. The device id is overwritten with the transport's id
     * even when the class matches none of the four slots.
     */
    private void distributeControlDevice(AbsControlDevice controlDevice) {
        if (controlDevice == null) {
            uSDKLogger.e("distribute a null control device");
            return;
        }

        setDeviceId(controlDevice.getDeviceId());
        if (controlDevice instanceof LocalDevice) {
            mLocalDevice = (LocalDevice) controlDevice;
        } else if (controlDevice instanceof CloudDevice) {
            mCloudDevice = (CloudDevice) controlDevice;
        } else if (controlDevice instanceof NoumenonDevice) {
            mNoumenonDevice = (NoumenonDevice) controlDevice;
        } else if (controlDevice instanceof LocalBLEDevice) {
            mLocalBLEDevice = (LocalBLEDevice) controlDevice;
        }
    }


    private void pushControlDevice(AbsControlDevice controlDevice) {
        distributeControlDevice(controlDevice);
        electControlDevice();
    }

    /**
     * Only applies when offline reason 65537 is recorded. It then returns true when both the Wi-Fi
     * and the BLE search are active, or when the manager's search is not paused. For any other
     * reason it returns false.
     */
    private boolean needCatchStopSearch() {
        if (getOffLineReason() == 65537) {
            uSDKLogger.d("have been catch the stop search offline reason");
            return (LocalSearchState.getInstance().isActive()
                    && BleSearchState.getInstance().isActive())
                    || !uSDKDeviceManager.getSingleInstance().isSearchPaused();
        } else {
            return false;
        }
    }

    private void clearStopSearchOfflineReason() {
        if (getOffLineReason() == 65537) {
            clearOfflineReason();
        }
    }

    /**
     * Both calls run, with no short-circuit, so the Wi-Fi and the BLE transports are each checked.
     * The first non-null transport checked also consumes reason 65537 through
     * clearStopSearchOfflineReason, so the BLE check sees that reason only if no Wi-Fi transport
     * exists.
     */
    private boolean checkDelLocal() {
        boolean result1 = checkDelLocal(mLocalDevice, uSDKDeviceNetTypeConst.NET_LOCAL);
        boolean result2 = checkDelLocal(mLocalBLEDevice, uSDKDeviceNetTypeConst.NET_BLE);
        return result1 || result2;
    }

    /**
     * A null transport returns false before any reason is cleared. A transport becomes a candidate
     * for removal when it is OFFLINE or UNCONNECT, when the stop-search case applies, or when the
     * app does not care.
     */
    private boolean checkDelLocal(AbsControlDevice device, uSDKDeviceNetTypeConst netType) {
        if (device == null ) {
            return false;
        }

        boolean catchStopSearch = needCatchStopSearch();
        clearStopSearchOfflineReason();
        if (!(device.getStatus() == DeviceStatus.STATUS_OFFLINE ||
                catchStopSearch ||
                device.getStatus() == DeviceStatus.STATUS_UNCONNECT ||
                !mIsCare.get())) {
            return false;
        }

        // Sub-devices are looked up under their main device's id, because search results are keyed
        // by the main device.
        String deviceId = getDeviceId();
        uSDKDevice mainDevice = getParentDevice();
        if (mainDevice != null) {
            deviceId = mainDevice.getDeviceId();
        }

        DeviceInfo deviceInfo = null;
        if (netType == uSDKDeviceNetTypeConst.NET_LOCAL) {
            deviceInfo = SearchManager.getInstance().getWifiDevice(deviceId);
        } else if (netType == uSDKDeviceNetTypeConst.NET_BLE) {
            deviceInfo = SearchManager.getInstance().getBleDevice(deviceId);
        }
        // For example, an offline BLE transport with no BLE search entry is destroyed, and
        // electControlDevice picks among cloud, local and noumenon. If search still lists it, it
        // is kept and false is returned.
        if (deviceInfo == null) {
            destroyControlDev(device);
            electControlDevice();
            return true;
        }

        return false;
    }

    /**
     * Null info means the BLE entry left the search results, and the transport is dropped only
     * when checkDelLocal's conditions hold. Non-null info clears the offline reason. An existing
     * transport is only merged, and a new one is built only when the slot is empty.
     */
    private void makeBleDevice(BaseInfo info) {
        if (info == null) {
            checkDelLocal(mLocalBLEDevice, uSDKDeviceNetTypeConst.NET_BLE);
            return;
        }

        clearOfflineReason();
        boolean doneMerge = doMergeCase(mLocalBLEDevice, info);
        if (doneMerge) {
            uSDKLogger.d("makeBleDevice<%s> device done merge situation", getDeviceId());
            return;
        }

        // The BLE-specific id comes from info.bleDevId. The device, uplus and main ids come from
        // this object.
        mLocalBLEDevice = new LocalBLEDevice(getDeviceId(), info.bleDevId, getUplusId(), getMainDevId());
        mLocalBLEDevice.setListener(new DeviceDataListener() {
            @Override
            public void onDataReceived(String endpointId, int serialNum, int pkgCount, byte[] bytes) {
                DeviceListener listener = getListener();
                if (listener == null) {
                    uSDKLogger.w("device<%d>onBLEHistoryData with null listener", endpointId);
                    return;
                }

                listener.onBLEHistoryData(uSDKDevice.this, serialNum, pkgCount, bytes);
            }

            @Override
            public void onRawDataReceived(String endpointId, byte[] data) {
                DeviceListener listener = getListener();
                if (listener == null) {
                    uSDKLogger.w("device<%d>onBLERealTimeData with null listener", endpointId);
                    return;
                }

                listener.onBLERealTimeData(uSDKDevice.this, data);
            }

            // Returns null, and the data is dropped with a warning, when the app has no listener
            // or when its listener is not a DeviceListener.
            private DeviceListener getListener() {
                IuSDKDeviceListener listener = getDeviceListener();
                if (listener == null) {
                    uSDKLogger.w("getDeviceListener with null DeviceListener");
                    return null;
                }

                if (listener instanceof DeviceListener == false) {
                    uSDKLogger.w("please setSDKDeviceListener with DeviceListener");
                    return null;
                }

                return (DeviceListener) listener;
            }
        });
        tryActivateControlDevice(mLocalBLEDevice);
    }

    /**
     * Swaps only when the current control device has exactly the same runtime class. This covers a
     * slot that was destroyed and refilled while mControlDevice still held the old object.
     * Listener reattachment is left to the caller, which is updateControlDevice.
     */
    private void tryActivateControlDevice(AbsControlDevice device) {
        if (mControlDevice == null || device == null) {
            return;
        }

        Class controlClass = mControlDevice.getClass();
        Class deviceClass = device.getClass();
        if (controlClass == null || deviceClass == null || !controlClass.equals(deviceClass)) {
            return;
        }

        // Same object means nothing changes.
        if (mControlDevice == device) {
            return;
        }

        mControlDevice = device;
    }

    private String getMainDevId() {
        return mMainDeviceId;
    }

    /**
     * Same pattern as makeBleDevice: null info goes through checkDelLocal, and existing transports
     * are merged rather than rebuilt.
     */
    private void makeLocalDevice(BaseInfo info) {
        if (info == null) {
            checkDelLocal(mLocalDevice, uSDKDeviceNetTypeConst.NET_LOCAL);
            return;
        }

        clearOfflineReason();
        boolean doneMerge = doMergeCase(mLocalDevice, info);
        if (doneMerge) {
            uSDKLogger.d("makeLocalDevice<%s> device done merge situation", getDeviceId());
            return;
        }

        mLocalDevice = new LocalDevice(getDeviceId(), info.uplusId, getMainDevId());

        // The OTA handler keeps working with the newest local transport instead of a destroyed
        // one.
        if (mOTAHandler != null) {
            mOTAHandler.setLocalDevice(mLocalDevice);
        }
        tryActivateControlDevice(mLocalDevice);
    }

    /**
     * Unlike the local and BLE paths, null info destroys the cloud transport unconditionally. A
     * new cloud transport is only created when the manager has a cloud client, otherwise the slot
     * stays empty.
     */
    private void makeCloudDevice(BaseInfo info) {
        if (info == null) {
            uSDKLogger.d("makeCloudDevice<%s> to null", getDeviceId());
            if (mCloudDevice != null) {
                destroyControlDev(mCloudDevice);
            }
            return;
        }

        clearOfflineReason();
        boolean doneMerge = doMergeCase(mCloudDevice, info);
        if (doneMerge) {
            uSDKLogger.d("makeCloudDevice<%s> device done merge situation", getDeviceId());
            return;
        }

        CloudClient user = uSDKDeviceManager.getSingleInstance().getCloudClient();
        if (user == null) {
            uSDKLogger.e("updateControlDevice create cloud device with null user");
            return;
        }

        // The FOTA listener clears cachedFOTAInfo on upgrade status 0 only when the app listener
        // is a DeviceListener, because that reset sits inside the listener check.
        mCloudDevice = user.createDevice(getDeviceId(), info.uplusId, getMainDevId());
        mCloudDevice.setFOTAStatusListener((FOTAStatusListener) fotaStatusInfo -> {
            IuSDKDeviceListener listener = deviceListener;
            if (listener != null && (listener instanceof DeviceListener)) {
                DeviceListener innerDeviceListener = (DeviceListener) listener;
                if (fotaStatusInfo != null && fotaStatusInfo.getUpgradeStatus() == 0) {
                    cachedFOTAInfo = null;
                }
                innerDeviceListener.onBoardFOTAStatusChange(this, fotaStatusInfo);
            }
        });
        tryActivateControlDevice(mCloudDevice);
    }

    /**
     * Null info destroys the noumenon transport if one exists. Otherwise an existing transport is
     * merged, or a new one is built from this device's ids.
     */
    private void makeNoumenonDevice(BaseInfo info) {
        if (info == null) {
            uSDKLogger.d("makeNoumenonDevice<%s> to null", getDeviceId());
            if (mNoumenonDevice != null) {
                destroyControlDev(mNoumenonDevice);
            }
            return;
        }

        clearOfflineReason();

        // 执行合并情况
        boolean doneMerge = doMergeCase(mNoumenonDevice, info);
        if (doneMerge) {
            uSDKLogger.d("makeNoumenonDevice<%s> device done merge situation", getDeviceId());
            return;
        }

        mNoumenonDevice = new NoumenonDevice(getDeviceId(), info.uplusId, getMainDevId());
        tryActivateControlDevice(mNoumenonDevice);
    }

    /**
     * Dispatches by net type to create, merge or drop one transport, then adopts a non-empty uplus
     * id, marks the device shown unless hidden, reattaches listeners and re-elects. Unknown net
     * types only run the shared steps.
     */
    protected void updateControlDevice(BaseInfo info, uSDKDeviceNetTypeConst netType) {
        uSDKLogger.d("updateControlDevice<%s> info<%s> net type<%s>", getDeviceId(), info, netType.getValue());

        // 创建设备, 删除设备执行destroyControlDev方法, 其他情形执行doMergeCase方法
        switch (netType) {
            case NET_LOCAL:
                makeLocalDevice(info);
                break;
            case NET_REMOTE:
                makeCloudDevice(info);
                break;
            case NET_NOUMENON:
                makeNoumenonDevice(info);
                break;
            case NET_BLE:
                makeBleDevice(info);
                break;
            default:
                break;
        }

        // 端侧是否更新了UPlus_id
        if (info != null && !TextUtils.isEmpty(info.uplusId)) {
            // A non-empty uplus id from the report replaces the current one. An empty or null one
            // keeps it.
            setUplusId(info.uplusId);
        }

        // The flag is only ever raised here. Lowering it is left to checkNotifyDel, which also
        // reports the removal.
        if (!isHideDevice()) {
            mIsShow.set(true);
        }
        // Runs before the election so a newly created transport gets the backup listener at once.
        // setControlDevice reattaches both listeners if the winner changes.
        setControlDeviceListener();
        electControlDevice();
    }

    /**
     * Hidden means the app does not care and BLE is the only transport. For example, an uncared
     * device with BLE plus cloud is visible, and a cared BLE-only device is visible too.
     */
    boolean isHideDevice() {
        return mIsCare.get() ? false : isOnlyNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE);
    }

    /**
     * Needs a cloud client, otherwise it reports the connect-to-gateway-first error. The callback
     * gets only a status code, posted through TaskExecutor, and failures are mapped from the error
     * code through ErrorConst.
     */
    public void getAllCacheAlarm(final IuSDKCallback callback) {
        CloudClient client = uSDKDeviceManager.getSingleInstance().getCloudClient();
        if (client == null) {
            postResult(callback, uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
            return;
        }

        CloudControlService.getInstance().getCacheAlarm(getDeviceId(), Trace.createDITrace(), new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                postResult(callback, uSDKErrorConst.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                postResult(callback, uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
            }
        });
    }

    /**
     * Same flow as getAllCacheAlarm, but for cached properties. Only the status is returned here.
     */
    public void getAllCacheProperty(final IuSDKCallback callback) {
        CloudClient client = uSDKDeviceManager.getSingleInstance().getCloudClient();
        if (client == null) {
            postResult(callback, uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
            return;
        }

        CloudControlService.getInstance().getCacheProperty(getDeviceId(), Trace.createDITrace(), new ICallback<Void>() {
            @Override
            public void onSuccess(Void success) {
                postResult(callback, uSDKErrorConst.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                postResult(callback, uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
            }
        });
    }

    /**
     * Re-elects so a change in cloud state can move control to or from the cloud transport.
     */
    protected void onCloudStateChange() {
        electControlDevice();
    }

    /**
     * Requires a control device, a nonzero offline reason and a caring app.
     */
    private boolean isSpecialLocalOfflineCase() {
        return mControlDevice != null && getOffLineReason() != 0 && mIsCare.get();
    }

    private boolean isSpecialCloudOfflineCase() {
        CloudDevice cloudDevice = mCloudDevice;
        return cloudDevice != null && cloudDevice.getOffLineReason() == 65538;
    }

    /**
     * In the special offline case it only keeps existing connections and elects nothing. Otherwise
     * it refreshes connections, ranks the transports, makes the top one the control device, and
     * checks whether the app should be told the device is gone.
     */
    private void electControlDevice() {
        if (isSpecialLocalOfflineCase()) { // 本地和云状态同步降级特殊情况
            uSDKLogger.d("electControlDevice<%s> local offline reason = %d", getDeviceId(),
                    getOffLineReason());
            keepConnectionAll();
            return;
        }

        refreshConnection();
        List<AbsControlDevice> priorityOrderDeviceList = uSDKDeviceManager.getSingleInstance().getDeviceSelector().sortByPriority(this, getRealDeviceList());
        // 如果priorityOrderDeviceList为null或空，说明无任何网络控制设备能用
        if (CollectionUtil.isNullOrEmpty(priorityOrderDeviceList)) {
            // No usable transport remains. For a cared device, keepConnection is applied to the
            // current control device, which disconnects it if it is still connected.
            if (mIsCare.get()) {
                keepConnection(mControlDevice);
            }
        } else {
            setControlDevice(priorityOrderDeviceList.get(0));
        }
        // Runs after every election, so a device that lost its last transport, or became hidden,
        // is reported removed right away.
        checkNotifyDel();
    }

    /**
     * Only uncared devices that are currently shown can be reported removed.
     */
    private void checkNotifyDel() {
        if (mIsCare.get() || !mIsShow.get()) {
            return;
        }

        // With no transports the whole object is torn down before the removal is published. A
        // hidden BLE-only device is reported removed but kept, so it can reappear when care or
        // transports change.
        if (CollectionUtil.isNullOrEmpty(getRealDeviceList())) {
            destroy();
            mIsShow.set(false);
            notifyDel();
        } else if (isHideDevice()) {
            mIsShow.set(false);
            notifyDel();
        }
    }

    // 执行合并情况
    private boolean doMergeCase(AbsControlDevice srcDevice, BaseInfo info) {
        // Returns true whenever a transport already exists, so the make methods never rebuild one.
        // Only this object's uplus id is updated, and the transport's own id stays unchanged. The
        // comparison therefore repeats on each report.
        if (srcDevice == null) {
            return false;
        }

        if (!TextUtils.isEmpty(info.uplusId)) {
            String oldUplusId = srcDevice.getUplusId();
            if (oldUplusId == null || !oldUplusId.equals(info.uplusId)) {
                setUplusId(info.uplusId);
            }
        }

        return true;
    }

    /**
     * Drops the link. Its callback calls refreshConnection, which reconnects the transport if the
     * selector still wants it, picking up the new address, security version or uplus id.
     */
    private void reconnectControlDevice(AbsControlDevice device) {
        if (device == null) {
            return;
        }

        device.doDisconnect(new SafeCallback(errorConst -> refreshConnection()));
    }

    /**
     * Non-OK codes pass through. An OK code is replaced by the device-busy error only when the
     * local transport is the control device, reports busy, and the status just published is
     * OFFLINE.
     */
    private int getStatusChangeErrorNo(int errorNo) {
        if (errorNo != ErrorConst.RET_USDK_OK.getErrorId()) {
            return errorNo;
        }

        return mLocalDevice != null && mLocalDevice.isBusy() && mLocalDevice == mControlDevice &&
                mDeviceStatus == DeviceStatus.STATUS_OFFLINE ? uSDKErrorConst.ERR_USDK_DEVICE_IS_BUSY.getErrorId() : errorNo;
    }

    /**
     * For example, a cared device shows UNCONNECT as OFFLINE, so the app sees a lost device
     * instead of an idle one. An uncared device shows every status, even READY, as UNCONNECT.
     */
    private DeviceStatus careIntoStatus(DeviceStatus status) {
        DeviceStatus statusTmp = status;
        if (mIsCare.get()) {
            if (status == DeviceStatus.STATUS_UNCONNECT) {
                statusTmp = DeviceStatus.STATUS_OFFLINE;
            }
        } else {
            if (status != DeviceStatus.STATUS_UNCONNECT) {
                statusTmp = DeviceStatus.STATUS_UNCONNECT;
            }
        }
        return statusTmp;
    }

    /**
     * Calls doDisconnect only on a device that is already connected. The result is only logged.
     */
    private void keepConnection(AbsControlDevice device) {
        if (device == null) {
            return;
        }

        if (device.isConnected()) {
            device.doDisconnect(new SafeCallback(errorConst -> {
                if (errorConst != ErrorConst.RET_USDK_OK) {
                    uSDKLogger.e("self disConnect keepConnection device<%s> return %d", getDeviceId(),
                            errorConst.getErrorId());
                } else {
                    uSDKLogger.d("self disConnect keepConnection device<%s> return %d", getDeviceId(),
                            errorConst.getErrorId());
                }
            }));
        }
    }

    /**
     * BLE transports are skipped. In the special cloud case the cloud transport is forced to
     * OFFLINE with 65538 and the method returns. Since cloud comes first in getRealDeviceList, no
     * other transport and not the control device are touched in that case.
     */
    private void keepConnectionAll() {
        List<AbsControlDevice> devices = getRealDeviceList();
        for (AbsControlDevice device : devices) {
            if (device instanceof LocalBLEDevice) {
                continue;
            }

            if (device instanceof CloudDevice && isSpecialCloudOfflineCase()) { // 云端特殊情形（云上报离线时状态降至离线状态）
                device.setStatus(DeviceStatus.STATUS_OFFLINE, 65538);
                return;
            }
            keepConnection(device);
        }

        if (!(mControlDevice instanceof LocalBLEDevice)) {
            keepConnection(mControlDevice);
        }
    }

    /**
     * Returns whether the connect request went ahead, and callers refresh connections only on
     * true. Early failures are posted through TaskExecutor, so the callback never runs on the
     * caller's stack.
     */
    private boolean connectControlDevice(ErrorCallback callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            TaskExecutor.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(ErrorConst.ERR_USDK_UNSTARTED);
                }
            });
            return false;
        }

        final AbsControlDevice controlDevice = mControlDevice;
        if (controlDevice == null) {
            TaskExecutor.getInstance().post(() -> {
                uSDKLogger.i("connect device<%s> error: ControlDevice is null", getDeviceId());
                if (callback != null) {
                    callback.onCallback(ErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return false;
        }

        if (controlDevice.getUplusId() == null || controlDevice.getUplusId().equals("")) {
            // 如果uplusIdStr为空，则应该返回设备不是UPlus设备
            TaskExecutor.getInstance().post(() -> {
                uSDKLogger.i("connect device<%s> error: ControlDevice uplusId is null", getDeviceId());
                if (callback != null) {
                    callback.onCallback(ErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return false;
        }

        // A busy transport is not connected. The callback still gets OK, the app sees OFFLINE with
        // the busy error, and true is returned.
        if (controlDevice.isBusy()) {
            TaskExecutor.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(ErrorConst.RET_USDK_OK);
                }
                notifyStatusChange(DeviceStatus.STATUS_OFFLINE, uSDKErrorConst.ERR_USDK_DEVICE_IS_BUSY.getErrorId());
            });
            return true;
        }

        // getRealDeviceList holds no nulls, so this loop finds a dead device only when no
        // transport slot is filled.
        List<AbsControlDevice> devices = getRealDeviceList();
        boolean isDeadDevice = true;
        for (AbsControlDevice device : devices) {
            if (device != null) {
                isDeadDevice = false;
                break;
            }
        }

        if (isDeadDevice) {
            uSDKLogger.i("try connect a dead device<%s> so return", getDeviceId());
            TaskExecutor.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(ErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return false;
        }

        uSDKLogger.i("connect device<%s> with needProperty = <%s>", getDeviceId(),
                mNeedProperty.get());
        // The status is published before the caller's callback, so the app sees the new state
        // first.
        controlDevice.doConnect(mNeedProperty.get(), errorConst -> {
            notifyStatusChange(controlDevice.getStatus(), 0);

            if (callback != null) {
                callback.onCallback(errorConst);
            }
        });
        return true;
    }

    /**
     * Returns whether the disconnect went ahead. Early errors are posted, and a missing uplus id
     * only logs a warning here, unlike on the connect path.
     */
    private boolean disConnectControlDevice(ErrorCallback callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            TaskExecutor.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(ErrorConst.ERR_USDK_UNSTARTED);
                }
            });
            return false;
        }

        final AbsControlDevice device = mControlDevice;
        AbsControlDevice tempDevice = device;
        // 主设备经本地控制时，改为处理云端设备
        if (SubDeviceIds.isUplusDevice(getUplusId()) && TextUtils.isEmpty(mMainDeviceId) && tempDevice instanceof LocalDevice) {
            // When that redirect applies but no cloud transport exists, the call succeeds at once
            // and the local link is left as it is.
            if (mCloudDevice == null) {
                CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                return true;
            }

            tempDevice = mCloudDevice;
        }

        if (tempDevice == null ) {
            TaskExecutor.getInstance().post(() -> {
                uSDKLogger.i("disconnect device<%s> error:ControlDevice is null", getDeviceId());
                if (callback != null) {
                    callback.onCallback(ErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return false;
        }

        if (tempDevice.getUplusId() == null || tempDevice.getUplusId().equals("")) {
            // 如果uplusIdStr为空，则应该返回设备不是UPlus设备
            uSDKLogger.w("disconnect device<%s> warning: ControlDevice uplusId is null", getDeviceId());
        }
        // A control device whose class no longer has a slot is already gone, so success is
        // reported without calling it.
        if (isDeadControlDevice(tempDevice)) {
            CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
        } else {
            uSDKLogger.i("disconnect device<%s>", getDeviceId());
            tempDevice.doDisconnect(callback);
        }
        return true;
    }

    /**
     * Replacement is allowed when there is no current device, the app does not care, a refilled
     * same-class slot exists, the current device is dead while the challenger is not, or either
     * status has an ordinal above STATUS_OFFLINE in DeviceStatus declaration order. Otherwise the
     * current device stays even if the selector ranks the challenger first.
     */
    private boolean lastChallenge(AbsControlDevice dev, AbsControlDevice competeDev) {
        return dev == null
                || !mIsCare.get()
                || comeBackWaveControlDev()
                || (isDeadControlDevice(dev) && !isDeadControlDevice(competeDev))
                || dev.getStatus().ordinal() > DeviceStatus.STATUS_OFFLINE.ordinal()
                || competeDev.getStatus().ordinal() > DeviceStatus.STATUS_OFFLINE.ordinal();
    }

    /**
     * True when there is no control device, or when a slot holds a different object of the control
     * device's class, meaning its slot was refilled. False when no transports exist or none
     * matches.
     */
    private boolean comeBackWaveControlDev() {
        boolean ret = true;

        AbsControlDevice mainControlDev = mControlDevice;
        if (mainControlDev == null) {
            return ret;
        }

        List<AbsControlDevice> deviceList = getRealDeviceList();
        if (CollectionUtil.isNullOrEmpty(deviceList)) {
            return false;
        }

        Iterator<AbsControlDevice> iterator = deviceList.iterator();
        while (iterator.hasNext()) {
            AbsControlDevice device = iterator.next();
            if (mainControlDev.getClass().equals(device.getClass())
                    && mainControlDev != device) {

                return ret;
            }
        }
        return false;
    }

    /**
     * On a real change it swaps the device, destroys the old one only if it is of another class
     * and dead, and keeps the old alarms for comparison. It then resets the offline reason,
     * refreshes connections, listeners and net type, and publishes what differs.
     */
    private void setControlDevice(AbsControlDevice dev) {
        if (dev == null) {
            uSDKLogger.e("setControlDevice<%s> with a null object!! ", getDeviceId());
            return;
        }

        AbsControlDevice beReplaceDev = mControlDevice;
        // Uses equals, so a transport equal to the current one never triggers the replay.
        if (beReplaceDev != null && beReplaceDev.equals(dev)) {
            uSDKLogger.d("setControlDevice<%s> device no change so return", getDeviceId());
            return;
        }

        if (!lastChallenge(beReplaceDev, dev)) {
            uSDKLogger.d("last challenger fail challenger<%s>, Original<%s>", dev, "" + beReplaceDev);
            return;
        }

        List<DeviceAlarm> alarmBkList = null;
        mControlDevice = dev;
        if (beReplaceDev != null) {

            // An old transport of the same class, or one whose class still has a slot, stays alive
            // as a backup.
            if (beReplaceDev.getClass().equals(mControlDevice.getClass()) ||
                    !isDeadControlDevice(beReplaceDev)) {
                // 原始控制设备仍有效，不销毁
            } else { // 原始控制设备已失效，销毁
                destroyControlDev(beReplaceDev);
            }

            // 在控制设备切换后备份报警列表，用于比对报警是否改变
            alarmBkList = beReplaceDev.copyAlarms();
        }

        uSDKLogger.d("setControlDevice<%s> success", getDeviceId());

        // A new control device starts with no offline reason, both here and on the cloud
        // transport.
        clearOfflineReason();
        refreshConnection();
        setControlDeviceListener();
        refreshNetType();

        // Base info such as IP or security version can differ between paths, so it is republished
        // on a switch, but not on the first election.
        if (beReplaceDev != null) {
            notifyBaseInfoChange();
        }

        // Replays status, alarms and attributes of the new control device so the app sees its
        // state without waiting for events.
        if (notifyDeviceChange(mControlDevice, alarmBkList)) {
            uSDKLogger.d("setControlDevice<%s> notifyDeviceChange ok", getDeviceId());
        }

        // Info listeners are added only while a single transport exists.
        List<AbsControlDevice> realDevList = getRealDeviceList();
        if (!CollectionUtil.isNullOrEmpty(realDevList) && realDevList.size() == 1) {
            mDeviceInfoMonitor.registerInfoListeners();
        }
    }

    /**
     * Returns true if anything was published. The status goes through a TaskExecutor post, while
     * alarms and attributes are published on the current thread.
     */
    private boolean notifyDeviceChange(AbsControlDevice device, List<DeviceAlarm> alarmBkList) {
        boolean result = false;

        if (device == null) {
            return result;
        }

        // Compares the raw transport status to the published one. notifyStatusChange then applies
        // the mappings and may still drop the event.
        DeviceStatus status = device.getStatus();
        if (mDeviceStatus != status) {
            TaskExecutor.getInstance().post(() -> {
                notifyStatusChange(status, 0);
                uSDKLogger.d("notifyDeviceChange<%s> status change", getDeviceId());
            });
            result = true;
        }

        // Alarms are published only when none were known before and some are present now.
        if (needAlarmNotify(alarmBkList, device.copyAlarms())) {
            notifyAlarmChange(device.copyAlarms());
            uSDKLogger.d("notifyDeviceChange<%s> alarm change", getDeviceId());
            result = true;
        }

        Map<String, DeviceAttribute> propertyMap = device.getProperties();
        if (notifyAttributeChange(propertyMap)) {
            uSDKLogger.d("notifyDeviceChange<%s> attr change", getDeviceId());
            result = true;
        }

        return result;
    }

    // 之前为空，现在有值才通知
    private boolean needAlarmNotify(List<DeviceAlarm> oldAlarm, List<DeviceAlarm> newAlarm) {
        // For example, old null and new [a] gives true, old [a] and new [b] gives false, and old
        // [] and new [] gives false.
        return CollectionUtil.isNullOrEmpty(oldAlarm) && CollectionUtil.isNullOrEmpty(newAlarm) == false;
    }

    /**
     * Dead means no filled slot holds an object of the same runtime class. For example, a
     * LocalDevice control device with mLocalDevice null is dead. A null argument is reported as
     * not dead.
     */
    private boolean isDeadControlDevice(AbsControlDevice dev) {
        if (dev == null) {
            uSDKLogger.i("try to check is dead to a null abs device");
            return false;
        }

        List<AbsControlDevice> devices = getRealDeviceList();
        boolean isDead = true;
        for (AbsControlDevice device : devices) {
            if (device != null && device.getClass().equals(dev.getClass())) {
                isDead = false;
            }
        }

        if (isDead) {
            uSDKLogger.i("device<%s> is dead device type %s", getDeviceId(), dev.getClass());
        }
        return isDead;
    }

    /**
     * Does nothing when no transport exists. Otherwise it connects each transport the selector
     * picks that is not connected, and disconnects each connected one it did not pick. Results are
     * only logged.
     */
    private void refreshConnection() {
        List<AbsControlDevice> allControlDevice = getRealDeviceList();
        if (CollectionUtil.isNullOrEmpty(allControlDevice)) {
            return;
        }

        // The choice depends on the care flag. A null answer is treated as empty, which
        // disconnects every connected transport.
        List<AbsControlDevice> needConnectDeviceList = uSDKDeviceManager.getSingleInstance().getDeviceSelector().selectDevicesToConnect(this, mIsCare.get(), allControlDevice);
        if (needConnectDeviceList == null) {
            needConnectDeviceList = new ArrayList<>();
        }

        ErrorCallback connectCallBack = new SafeCallback((error) -> {
            if (error != ErrorConst.RET_USDK_OK) {
                uSDKLogger.e("refreshConnection<%s> self connect control device fail !! error id " + error.getErrorId(), getDeviceId());
            } else {
                uSDKLogger.d("refreshConnection<%s> self connect control device success", getDeviceId());
            }
        });

        ErrorCallback disconnectCallBack = new SafeCallback((error) -> {
            if (error != ErrorConst.RET_USDK_OK) {
                uSDKLogger.e("refreshConnection<%s> self disconnect control device fail !! error id " + error.getErrorId(), getDeviceId());
            } else {
                uSDKLogger.d("refreshConnection<%s> self disconnect control device success", getDeviceId());
            }
        });

        for (AbsControlDevice controlDevice : allControlDevice) {
            if (needConnectDeviceList.contains(controlDevice)) {
                if (!controlDevice.isConnected()) {
                    // A main device on local Wi-Fi always connects with properties. Other cases
                    // follow mNeedProperty.
                    controlDevice.doConnect((isMainDevice() && controlDevice instanceof LocalDevice) || mNeedProperty.get(), connectCallBack);
                }
            } else {
                if (controlDevice.isConnected()) {
                    controlDevice.doDisconnect(disconnectCallBack);
                }
            }
        }
    }

    /**
     * Maps the control device's class to a net type and stores it only when it differs. With no
     * control device the current net type is kept, since getNetType already turns null into
     * NET_REMOTE.
     */
    private void refreshNetType() {
        AbsControlDevice controlDevice = mControlDevice;
        uSDKDeviceNetTypeConst bkNetType = getNetType();
        uSDKDeviceNetTypeConst newNetType = uSDKDeviceNetTypeConst.NET_REMOTE;

        if (controlDevice == null) {
            if (bkNetType == null) {
                newNetType = uSDKDeviceNetTypeConst.NET_REMOTE;
            } else {
                newNetType = bkNetType;
            }

            uSDKLogger.w("", "", "refresh device<%s> net type but control device list is null",
                    new Object[]{getDeviceId()});
        } else if (controlDevice instanceof LocalDevice) {
            newNetType = uSDKDeviceNetTypeConst.NET_LOCAL;
        } else if (controlDevice instanceof CloudDevice) {
            newNetType = uSDKDeviceNetTypeConst.NET_REMOTE;
        } else if (controlDevice instanceof NoumenonDevice) {
            newNetType = uSDKDeviceNetTypeConst.NET_NOUMENON;
        } else if (controlDevice instanceof LocalBLEDevice) {
            newNetType = uSDKDeviceNetTypeConst.NET_BLE;
        }

        if (bkNetType != newNetType) {
            setNetTypeConst(newNetType);
            uSDKLogger.d("", "", "device<%s> net type<%s> change to <%s>",
                    new Object[]{getDeviceId(), "" + bkNetType, newNetType.toString()});
        }
    }

    /**
     * Builds a new list on each call, in the order cloud, local, noumenon, BLE, with no null
     * entries. It is a snapshot, so later slot changes do not affect it.
     */
    private List<AbsControlDevice> getRealDeviceList() {
        List<AbsControlDevice> deviceList = new ArrayList<>();

        if (this.mCloudDevice != null) {
            deviceList.add(this.mCloudDevice);
        }

        if (this.mLocalDevice != null) {
            deviceList.add(this.mLocalDevice);
        }

        if (this.mNoumenonDevice != null) {
            deviceList.add(this.mNoumenonDevice);
        }

        if (this.mLocalBLEDevice != null) {
            deviceList.add(this.mLocalBLEDevice);
        }

        return deviceList;
    }

    /**
     * Returns a converted copy of the cache. Changing the result does not touch mAttrMap.
     */
    public HashMap<String, uSDKDeviceAttribute> getAttributeMap() {
        HashMap<String, DeviceAttribute> attrMap = new HashMap<>(mAttrMap);
        return CollectionUtil.convertMap(attrMap, uSDKDeviceAttribute::new);
    }

    /**
     * Null without a control device. Otherwise it converts a fresh copy of the control device's
     * alarms.
     */
    public ArrayList<uSDKDeviceAlarm> getAlarmList() {
        if (mControlDevice == null) {
            return null;
        }

        ArrayList<DeviceAlarm> deviceAlarmList = new ArrayList<>(mControlDevice.copyAlarms());
        return CollectionUtil.convertList(deviceAlarmList, uSDKDeviceAlarm::new);
    }

    public uSDKDeviceNetTypeConst getNetType() {
        return mNetTypeConst == null ? uSDKDeviceNetTypeConst.NET_REMOTE : mNetTypeConst;
    }

    /**
     * Reports whether the slot is filled, not whether it is connected. Null or unknown types give
     * false.
     */
    public boolean isNetTypeContain(uSDKDeviceNetTypeConst netType) {
        if (netType == null) {
            uSDKLogger.i("call isNetTypeContain with null param");
            return false;
        }

        AbsControlDevice tempDevice = null;
        switch (netType) {
            case NET_LOCAL:
                tempDevice = mLocalDevice;
                break;
            case NET_REMOTE:
                tempDevice = mCloudDevice;
                break;
            case NET_NOUMENON:
                tempDevice = mNoumenonDevice;
                break;
            case NET_BLE:
                tempDevice = mLocalBLEDevice;
                break;
            default:
                uSDKLogger.w("isNetTypeContain netType <%s> Illegal", netType);
                break;
        }

        return tempDevice != null;
    }

    /**
     * For example, only a BLE slot with NET_BLE gives true, and BLE plus cloud with NET_BLE gives
     * false.
     */
    private boolean isOnlyNetTypeContain(uSDKDeviceNetTypeConst netType) {
        List<AbsControlDevice> controlDeviceList = getRealDeviceList();
        return controlDeviceList.size() == 1 && isNetTypeContain(netType);
    }

    protected void setNetTypeConst(uSDKDeviceNetTypeConst netTypeConst) {
        this.mNetTypeConst = netTypeConst;
    }

    /**
     * Reads from the current control device, so the address changes when another path is elected.
     * It is null without one.
     */
    public String getIp() {
        if (mControlDevice == null) {
            uSDKLogger.w("getIp with null mControlDevice");
            return null;
        }

        return mControlDevice.getIp();
    }

    /**
     * Returns 0 without a control device.
     */
    protected int getPort() {
        if (mControlDevice == null) {
            uSDKLogger.w("getPort with null mControlDevice");
            return 0;
        }

        return mControlDevice.getPort();
    }

    @Override
    public String getSoftwareType() {
        AbsControlDevice controlDevice = mControlDevice;
        return controlDevice != null ? controlDevice.getSoftwareType() : "";
    }

    public IuSDKDeviceListener getDeviceListener() {
        return deviceListener;
    }

    /**
     * Both overloads store into the same field. This one accepts any IuSDKDeviceListener, but BLE
     * data and FOTA events are delivered only to a DeviceListener.
     */
    @Deprecated
    public void setDeviceListener(IuSDKDeviceListener deviceListener) {
        uSDKLogger.d("<%s> setDeviceListener <%s>", getDeviceId(), deviceListener);
        this.deviceListener = deviceListener;
    }

    @ApiAnnotation
    public void setDeviceListener(DeviceListener deviceListener) {
        uSDKLogger.d("<%s> setDeviceListener <%s>", getDeviceId(), deviceListener);
        this.deviceListener = deviceListener;
    }

    /**
     * Every transport gets exactly one of the two listeners. The control device is set last, so it
     * ends with mControlDeviceListener even if the loop reached it.
     */
    private void setControlDeviceListener() {
        if (mControlDevice == null) {
            uSDKLogger.e("<%s>no mControlDevice to set listener", getDeviceId());
            return;
        }

        List<AbsControlDevice> controlDevices = getRealDeviceList();
        for (AbsControlDevice device : controlDevices) {
            if (device != null && device != mControlDevice) {
                device.setDeviceListener(mGrabControlListener);
            }
        }

        mControlDevice.setDeviceListener(mControlDeviceListener);
    }

    /**
     * Zeroes both the local reason and the cloud transport's reason.
     */
    private void clearOfflineReason() {
        setOffLineReason(0);
        setSpecialCloudOfflineCase(0);
    }

    protected int getOffLineReason() {
        return mOffLineReason;
    }

    /**
     * The cloud copy is written first, then the local field. Both are plain writes with no
     * synchronization.
     */
    protected void setOffLineReason(int offlineReason) {
        setSpecialCloudOfflineCase(offlineReason);
        mOffLineReason = offlineReason;
    }

    /**
     * Reason 2 is stored on the cloud transport as 65538, and any other value is copied as is, so
     * clearing passes 0. Without a cloud transport nothing happens.
     */
    private void setSpecialCloudOfflineCase(int offlineReason) {
        CloudDevice cloudDevice = mCloudDevice;
        if (cloudDevice != null) {
            if (offlineReason == 2) {
                cloudDevice.setOffLineReason(65538);
            } else {
                cloudDevice.setOffLineReason(offlineReason);
            }
        }
    }

    /**
     * Looked up from the manager on each call by mMainDeviceId, not cached.
     */
    public uSDKDevice getParentDevice() {
        return uSDKDeviceManager.getSingleInstance().getDevice(mMainDeviceId);
    }

    /**
     * Returns null for devices that are not complex and for sub-devices. Otherwise it returns a
     * new list of the current sub-devices, in map iteration order.
     */
    public ArrayList<uSDKDevice> getSubDeviceList() {
        if (!isComplexDevice() || mMainDeviceId != null) {
            return null;
        }

        final Map<String, uSDKDevice> subDevMap = this.mSubDeviceMap;
        if (subDevMap == null) {
            uSDKLogger.i("getSubDeviceList return null");
            return null;
        }

        return new ArrayList<uSDKDevice>(subDevMap.values());
    }

    /**
     * Returns null unless the uplus id marks a complex device and at least one sub-device is
     * registered.
     */
    @Deprecated
    public uSDKDevice getSubDeviceById(int id) {
        if (!SubDeviceIds.isUplusDevice(getUplusId())) {
            uSDKLogger.i("call getSubDeviceByKey with a device not main");
            return null;
        }

        final Map<String, uSDKDevice> subDevMap = this.mSubDeviceMap;
        if (subDevMap == null || subDevMap.size() == 0) {
            return null;
        }


        // Sub devices are keyed by their full id, the main id plus their number.
        return subDevMap.get(SubDeviceIds.buildSubdeviceId(getDeviceId(), id));
    }

    /**
     * Returns 0 for a device with no main id. A sub-device's number is parsed from its own id.
     */
    @Deprecated
    public int getSubDeviceId() {
        if (mMainDeviceId == null) {
            return 0;
        }

        return SubDeviceIds.parseSubNo(getDeviceId());
    }

    /**
     * Complex by uplus id and not attached to a main device. refreshConnection and
     * disConnectControlDevice rely on it.
     */
    boolean isMainDevice() {
        return SubDeviceIds.isUplusDevice(getUplusId()) && mMainDeviceId == null;
    }

    @Deprecated
    public boolean isComplexDevice() {
        return SubDeviceIds.isUplusDevice(getUplusId());
    }

    /**
     * 执行device的自定义操作
     *
     * @param operationName 操作名
     * @param args          参数
     * @param callback      结果回调
     */
    public void execOperation(final String operationName, final List<uSDKArgument> args, final IuSDKCallback callback) {
        // Uses a default timeout value of 15.
        execOperation(operationName, args, 15, callback);
    }

    /**
     * 执行device的自定义操作
     *
     * @param operationName
     *         操作名
     * @param args
     *         参数
     * @param timeout
     *         指令发送超时时间
     * @param callback
     *         结果回调
     */
    public void execOperation(final String operationName, final List<uSDKArgument> args, final int timeout, final IuSDKCallback callback) {
        execOperation(operationName, args, timeout, Trace.createDITrace(), callback);
    }

    /**
     * Early errors are posted through TaskExecutor. The command result is passed on from the
     * control device's callback thread, with failure codes mapped through
     * ErrorConst.getErrorConstById.
     */
    public void execOperation(final String operationName, final List<uSDKArgument> args, final int timeout, Trace diTrace, final IuSDKCallback callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
                TaskExecutor.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
                    }
                });
            return;
        }

        // A missing control device is reported as not supported, the same as an empty uplus id.
        if (mControlDevice == null || mControlDevice.getUplusId() == null ||
                mControlDevice.getUplusId().equals("")) {
            // 如果uplusIdStr为空，则应该返回设备不是UPlus设备
            TaskExecutor.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.ERR_USDK_NOT_SUPPORT);
                    }
                });
            return;
        }

        // Each uSDKArgument is returned as is, since it already is a DeviceArgument, so the list
        // is converted without copying arguments.
        Converter<uSDKArgument, DeviceArgument> argumentConverter = new Converter<uSDKArgument, DeviceArgument>() {
            @Override
            public DeviceArgument transform(uSDKArgument source) {
                return source;
            }
        };
        List<DeviceArgument> deviceArgumentList = CollectionUtil.convertList(args, argumentConverter);
        // The null argument goes into the same parameter position on each call.
        mControlDevice.doSendCommand(operationName, deviceArgumentList, timeout, diTrace, null, new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.RET_USDK_OK);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                }
            }
        });
    }

    /**
     * 读取device的属性，异步返回
     *
     * @param attributeName
     *         读取的属性名
     * @param callback
     *         结果回调
     */
    public void readAttribute(final String attributeName, final IuSDKReadAttributeCallback callback) {
        // Uses a default timeout value of 15.
        readAttribute(attributeName, 15, callback);
    }

    /**
     * 读取device的属性，异步返回
     *
     * @param attributeName
     *         读取的属性名
     * @param timeout
     *         读取属性超时时间
     * @param callback
     *         结果回调
     */
    public void readAttribute(final String attributeName, final int timeout, final IuSDKReadAttributeCallback callback) {
        readAttribute(attributeName, timeout, Trace.createDITrace(), callback);
    }

    /**
     * Same checks as execOperation. The value is passed only on success, and failures give null
     * with the mapped error.
     */
    public void readAttribute(final String attributeName, final int timeout, Trace diTrace, final IuSDKReadAttributeCallback callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
                TaskExecutor.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onAttributeRead(uSDKErrorConst.ERR_USDK_UNSTARTED, null);
                    }
                });
            return;
        }

        if (mControlDevice == null || mControlDevice.getUplusId() == null ||
                mControlDevice.getUplusId().equals("")) {
            // 如果uplusIdStr为空，则应该返回设备不是UPlus设备
            TaskExecutor.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onAttributeRead(uSDKErrorConst.ERR_USDK_NOT_SUPPORT, null);
                    }
                });
            return;
        }

        mControlDevice.doGetProperty(attributeName, timeout, diTrace, new ICallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onAttributeRead(uSDKErrorConst.RET_USDK_OK, s);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) {
                    callback.onAttributeRead(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())), null);
                }
            }
        });
    }

    /**
     * 写入device的属性
     * @param attributeName
     *              写入的属性名
     * @param value
     *              写入的属性值
     * @param callback
     *              结果回调
     */
    public void writeAttribute(final String attributeName, final String value, final IuSDKCallback callback) {
        // Uses a default timeout value of 15.
        writeAttribute(attributeName, value, 15, callback);
    }

    /**
     * 写入device的属性
     * @param attributeName
     *              写入的属性名
     * @param value
     *              写入的属性值
     * @param timeout
     *              超时时间
     * @param callback
     *              结果回调
     */
    public void writeAttribute(final String attributeName, final String value, final int timeout, final IuSDKCallback callback) {
        writeAttribute(attributeName, value, timeout, Trace.createDITrace(), callback);
    }

    /**
     * Same checks and error mapping as execOperation, but it sets one property through
     * doSetProperty.
     */
    public void writeAttribute(final String attributeName, final String value, final int timeout, Trace diTrace, final IuSDKCallback callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
                TaskExecutor.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
                    }
                });
            return;
        }

        if (mControlDevice == null || mControlDevice.getUplusId() == null ||
                mControlDevice.getUplusId().equals("")) {
            // 如果uplusIdStr为空，则应该返回设备不是UPlus设备
            TaskExecutor.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.ERR_USDK_NOT_SUPPORT);
                    }
                });
            return;
        }

        mControlDevice.doSetProperty(attributeName, value, timeout, diTrace, new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.RET_USDK_OK);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                }
            }
        });
    }

    private void setCare(boolean isCare) {
        mIsCare.set(isCare);
    }

    /**
     * 连接设备，异步返回结果
     *
     * @param callback
     */
    public void connect(final IuSDKCallback callback) {
        // Clears the property request and sets care before connecting, so any refresh or status
        // mapping triggered by the connect sees a cared device. Care stays set even when the
        // connect fails early.
        this.mNeedProperty.set(false);

        setCare(true);
        boolean success = connectControlDevice(errorConst -> {
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
            }
        });

        if (success) {
            refreshConnection();
        }
    }

    /**
     * Same as connect, except properties are requested, so getHighestStatus becomes STATUS_READY.
     */
    public void connectNeedProperties(final IuSDKCallback callback) {
        this.mNeedProperty.set(true);

        setCare(true);
        boolean success = connectControlDevice(errorConst -> {
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
            }
        });

        if (success) {
            refreshConnection();
        }
    }

    /**
     * 断开设备连接，异步返回结果
     */
    public void disconnect(final IuSDKCallback callback) {
        // Care is cleared first, so the election and status mapping treat the device as uncared.
        // On OK it re-elects and publishes UNCONNECT before the app callback runs.
        uSDKLogger.i("disconnect device<%s>", getDeviceId());

        this.mNeedProperty.set(false);
        setCare(false);
        boolean self = TraceUtil.isSelfCaller(callback);
        ErrorCallback simpleCallback = (errorConst) -> {
            if (errorConst == ErrorConst.RET_USDK_OK) {
                electControlDevice();
                notifyStatusChange(DeviceStatus.STATUS_UNCONNECT, 0);
            }

            if (callback != null) {
                callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
            }
        };

        // Callbacks from the SDK's own callers are wrapped in SafeCallback. App callbacks are used
        // as given.
        if (self) {
            simpleCallback = new SafeCallback(simpleCallback);
        }

        boolean success = disConnectControlDevice(simpleCallback);
        // With care now cleared, checkDelLocal drops any local Wi-Fi or BLE transport that search
        // no longer lists, and refreshConnection disconnects what the selector no longer wants.
        if (success) {
            checkDelLocal();
            refreshConnection();
        }
    }

    /**
     * Null without a control device. Otherwise it maps the control device's type by enum name.
     */
    public uSDKDeviceTypeConst getType() {
        if (mControlDevice == null) {
            return null;
        }

        DeviceStatusInfo deviceType = mControlDevice.getDeviceType();
        return uSDKDeviceTypeConst.getInstance(deviceType.name());
    }

    /**
     * Returns the published mDeviceStatus, not the transport's raw status, but gives null when
     * there is no control device.
     */
    public uSDKDeviceStatusConst getStatus() {
        if (mControlDevice == null) {
            return null;
        }

        return uSDKDeviceStatusConst.getInstance(mDeviceStatus.name());
    }

    public int getMiddleType() {
        if (mControlDevice == null) {
            return 0;
        }

        return mControlDevice.getMiddleType();
    }

    public String getSpecialId() {
        if (mControlDevice == null) {
            return null;
        }

        return mControlDevice.getSpecialId();
    }

    /**
     * 获取SmartLink设备的软件版本
     *
     * @return 返回SmartLink设备的当前软件版本。
     */
    @Deprecated
    public String getSmartLinkSoftwareVersion() {
        // Read from DeviceManager's record for this id. It is an empty string when no record
        // exists.
        DeviceManager manager = DeviceManager.getInstance();
        DeviceInfo info = manager.getDevice(getDeviceId());
        if (info == null) {
            return "";
        }
        return info.getSoftwareVer();
    }

    /**
     * 获取SmartLink设备的硬件版本
     *
     * @return 返回SmartLink设备的当前硬件版本。
     */
    @Deprecated
    public String getSmartLinkHardwareVersion() {
        DeviceManager manager = DeviceManager.getInstance();
        DeviceInfo info = manager.getDevice(getDeviceId());
        if (info == null) {
            return "";
        }
        return info.getHardwareVer();
    }

    @Deprecated
    public String getSmartLinkDevfileVersion() {
        return "";
    }

    @Deprecated
    public String getEProtocolVer() {
        return "";
    }

    /**
     * 设置设备网关及端口
     *
     * @param ip       设备网关服务器ip
     * @param port     设备网关服务器端口号
     * @param callback 结果回调
     */

    public void setDeviceGatewayAndPort(String ip, int port, IuSDKCallback callback) {
        // Uses the current token from ServiceConfig at call time.
        String uHomeToken = ServiceConfig.getInstance().getToken();
        setDeviceGatewayAndPort(ip, port, uHomeToken, callback);
    }

    /**
     * Only the local Wi-Fi transport is used, whatever the elected path. Note that the not-local
     * error is delivered on the caller's thread, while the other early errors are posted.
     */
    private void setDeviceGatewayAndPort(final String ip, final int port, final String uHomeToken, final IuSDKCallback callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            TaskExecutor.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
                    }
                });
            return;
        }

        if (mLocalDevice == null) {
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
            }
            return;
        }

        if (mLocalDevice.getUplusId() == null ||
                mLocalDevice.getUplusId().equals("")) {
            // 如果uplusIdStr为空，则应该返回设备不是UPlus设备
            TaskExecutor.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.ERR_USDK_NOT_SUPPORT);
                    }
                });
            return;
        }

        mLocalDevice.setDeviceGatewayAndPort(ip, port, uHomeToken, errorConst -> {
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
            }
        });
    }

    /**
     * 获取设备绑定信息
     *
     * @param token    用户token
     * @param callback 设备绑定信息回调
     */
    @Deprecated
    @ApiAnnotation
    public void getDeviceBindInfo(String token, IuSDKGetDeviceBindInfoCallback callback) {
        // Runs the traced single-attempt path with a 5000 ms budget.
        getDeviceBindInfo(token, null, callback);
    }

    @Deprecated
    @ApiAnnotation
    public void getDeviceBindInfo(String token, TraceNode csNode, IuSDKGetDeviceBindInfoCallback callback) {
        getDeviceBindInfo(token, true, csNode, callback);
    }

    /**
     * Runs one attempt on a background executor, with a deadline 5000 ms ahead. onPostExecute
     * turns a null result into an internal error and writes the trace response only when tracing
     * is on.
     */
    @Deprecated
    private void getDeviceBindInfo(String token, boolean isNeedTrace, TraceNode csNode, IuSDKGetDeviceBindInfoCallback callback) {
        uSDKLogger.d("start getDeviceBindInfo.");
        TraceNode srNode = null;
        if(isNeedTrace) {
            srNode = BindTraceFactory.getInstance().buildDeviceBindInfoRequest(getDeviceId(), this.getSecurityVersion(), token, 5, csNode);
        }

        TraceNode finalSrNode = srNode;
        new AsyncExecutor<Void, Void, CommonResult<String>>() {
            @Override
            protected CommonResult<String> doInBackground(Void... params) {
                long endTime = System.currentTimeMillis() + 5000L;

                return tryGetDeviceBindInfoOnce(token, isNeedTrace, finalSrNode, endTime);
            }

            @Override
            protected void onPostExecute(CommonResult<String> info) {
                if (info == null) {
                    uSDKLogger.e("getDeviceBindInfo error!! info is null.");

                    info = new CommonResult<>();
                    uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                    error.setDescription("getDeviceBindInfo error!! info is null.");
                    info.setRet(error);
                }

                if(isNeedTrace) {
                    BindTraceFactory.getInstance().buildDeviceBindInfoResponse(info.getRet().getCode(), getDeviceId(),
                            getSecurityVersion(), info.getData(), finalSrNode);
                }

                if (callback != null) {
                    uSDKErrorConst errorConst = uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(info.getRet().getCode()));
                    callback.onDeviceBindInfoGet(errorConst, info.getData());
                } else {
                    uSDKLogger.w("getDeviceBindInfo is null,so give up this callback.");
                }
            }
        }.execute();
    }

    /**
     * Blocks for one attempt. The module must be started, otherwise the module-unstarted error is
     * returned. The result starts as a timeout error, and the callbacks overwrite it and complete
     * the LinearActuator. No attempt runs when the deadline has passed.
     */
    private CommonResult<String> tryGetDeviceBindInfoOnce(String token, boolean isNeedTrace, TraceNode srNode, long endTime) {
        uSDKLogger.i("tryGetDeviceBindInfo start");
        //初始化
        CommonResult<String> info = new CommonResult<String>();

        if (!uSDKManager.getSingleInstance().isStarted()) {
            info.setRet(ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return info;
        }

        info.setRet(ErrorConst.ERR_USDK_TIMEOUT.toError());
        long remainTime = endTime - System.currentTimeMillis();
        if(remainTime > 0) {
            uSDKLogger.i("tryGetDeviceBindInfo remainTime <%d>", remainTime);

            LinearActuator<CommonResult<String>> linearActuator = new LinearActuator<>();

            final CommonResult<String> result = info;
            // The source depends on the path: a noumenon device uses a temporary local transport,
            // a device with a local transport asks it, a device with no control device asks the
            // local service with the stored address, and any other device asks its control device.
            Runnable runnable = () -> {
                DeviceBindInfoListener callback = new DeviceBindInfoListener() {
                    @Override
                    public void onDeviceBindInfoGet(ErrorConst error, String bindInfo) {
                        result.setRet(error.toError());
                        result.setData(bindInfo);

                        linearActuator.complete(result);
                    }
                };

                // A noumenon device uses a throwaway LocalDevice built from the latest Wi-Fi
                // search entry, and it is destroyed with destroyDevice once the answer arrives.
                if (getNetType() == uSDKDeviceNetTypeConst.NET_NOUMENON) {
                    // 这里查找本次设备搜索设备信息列表，构造设备对象
                    DeviceInfo deviceInfo = SearchManager.getInstance().getWifiDevice(getDeviceId());
                    uSDKLogger.d("NOUMENON device <%s> getDeviceBindInfo search info %s", getDeviceId(), deviceInfo);
                    if (deviceInfo != null) {
                        // Busy state, shared port and security version are copied from the latest
                        // Wi-Fi search entry so the temporary transport can reach the device.
                        LocalDevice device = new LocalDevice(getDeviceId(), getUplusId(), getMainDevId());
                        device.setSharedPort(deviceInfo.getSharedPort());
                        device.setSecurityVersion(deviceInfo.getSecurityVersion());
                        device.setBusy(deviceInfo.isBusy());

                        device.getDeviceBindInfo(token, isNeedTrace, srNode, (error, value) -> {
                            result.setRet(error.toError());
                            result.setData(value);

                            if (device != null) {
                                device.destroyDevice();
                            }

                            linearActuator.complete(result);
                        });
                    } else {
                        uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                        error.setDescription("deviceInfo = null");
                        result.setRet(error);
                        linearActuator.complete(result);
                    }
                } else if (mLocalDevice != null) {
                    // 本地设备直接取设备绑定信息
                    mLocalDevice.getDeviceBindInfo(token, isNeedTrace, srNode, callback);
                } else if (mControlDevice == null) {
                    // Uses the id, IP and port stored by the three-argument constructor.
                    LocalControlService.getInstance().getDeviceBindInfo(mBindInfoDeviceId, mBindInfoIp, mBindInfoPort, token, "", null, isNeedTrace, srNode, callback);
                } else {
                    mControlDevice.getDeviceBindInfo(token, isNeedTrace, srNode, callback);
                }
            };

            // Each wait is capped. For example, 7000 ms remaining waits at most 5200 ms, and 3000
            // ms remaining waits 3000 ms.
            if(remainTime >= 5000L) {
                remainTime = 5200L;
            }
            info = linearActuator.execute(runnable, info, remainTime);
        }

        return info;
    }

    /**
     * Traced version with a caller-chosen total timeout.
     */
    @Deprecated
    public void getDeviceBindInfo(String token, int timeout, IuSDKGetDeviceBindInfoCallback callback) {
        getDeviceBindInfo(token, timeout, null, callback);
    }

    @Deprecated
    public void getDeviceBindInfo(String token, int timeout, TraceNode csNode, IuSDKGetDeviceBindInfoCallback callback) {
        TraceNode srNode = BindTraceFactory.getInstance().buildDeviceBindInfoRequest(getDeviceId(), this.getSecurityVersion(), token, timeout, csNode);
        new AsyncExecutor<Void, Void, CommonResult<String>>() {
            @Override
            protected CommonResult<String> doInBackground(Void... params) {
                CommonResult<String> deviceBindInfo;
                // Only timeouts from 20 to 120 inclusive are accepted. For example, 10 gives the
                // invalid-parameter error without any attempt.
                if (timeout < 20 || timeout > 120) {
                    deviceBindInfo = new CommonResult<String>();
                    uSDKError error = uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError();
                    error.setDescription("timeout = " + timeout);
                    deviceBindInfo.setRet(error);
                } else {
                    deviceBindInfo = retryGetDeviceBindInfo(token, timeout, srNode);
                }
                return deviceBindInfo;
            }

            @Override
            protected void onPostExecute(CommonResult<String> deviceBindInfo) {
                BindTraceFactory.getInstance().buildDeviceBindInfoResponse(deviceBindInfo.getRet().getCode(), getDeviceId(), getSecurityVersion(), deviceBindInfo.getData(), srNode);
                if (callback != null) {
                    uSDKErrorConst errorConst = uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(deviceBindInfo.getRet().getCode()));
                    callback.onDeviceBindInfoGet(errorConst, deviceBindInfo.getData());
                } else {
                    uSDKLogger.w("getDeviceBindInfoWithToken is null,so give up this callback.");
                }
            }
        }.execute();
    }

    /**
     * Blocks the calling thread while it repeats single attempts until success, cancellation or
     * the deadline. Between attempts it sleeps at most 1000 ms. The outcome is reported to the
     * bind trace, and the trace node is attached as the "node" extra.
     */
    public CommonResult<String> retryGetDeviceBindInfo(String token, int timeout, TraceNode srNode) {
        CommonResult<String> result = new CommonResult<String>();

        uSDKError lastResult = ErrorConst.RET_USDK_OK.toError();

        if (!uSDKManager.getSingleInstance().isStarted()) {
            result.setRet(uSDKErrorConst.ERR_MODULE_UNSTARTED.toError());
            return result;
        }

        if (TextUtils.isEmpty(token)) {
            result.setRet(uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return result;
        }

        // Preset so that if the deadline has already passed, the deadline branch sees a timeout.
        result.setRet(uSDKErrorConst.ERR_USDK_TIMEOUT.toError());

        // For example, a timeout of 30 gives a deadline 30000 ms ahead, and each attempt waits at
        // most 5200 ms.
        long endTime = System.currentTimeMillis() + timeout * 1000;
        TraceNode csNode = BindTraceFactory.getInstance().buildDeviceBindInfoSoftSend(getDeviceId(), getSecurityVersion(), srNode);

        while (true) {
            if (endTime - System.currentTimeMillis() < 0) {
                uSDKError tmp = result.getRet();

                // At the deadline a timeout result is made more specific. Two timeouts in a row
                // become the bind-info timeout error, and otherwise the error of the attempt
                // before is reported.
                if (tmp.matches(ErrorConst.ERR_USDK_TIMEOUT)) {
                    if (lastResult.matches(ErrorConst.ERR_USDK_TIMEOUT)) {
                        result.setRet(ErrorConst.ERR_USDK_GET_BINDINFO_TIMEOUT.toError());
                    } else {
                        result.setRet(lastResult);
                    }
                }

                break;
            }

            // A cancelled bind ends the loop with its own error, even if time remains.
            if (DeviceBinder.getInstance().isBindCancelled(getDeviceId())) {
                result.setRet(ErrorConst.ERR_USDK_BIND_DEVICE_IS_CANCELED.toError());
                break;
            }

            lastResult = result.getRet();
            // Later attempts run without tracing and share the same overall deadline.
            result = tryGetDeviceBindInfoOnce(token, false, null, endTime);
            if (result.getRet().matches(ErrorConst.RET_USDK_OK)) {
                break;
            }

            long temp = endTime - System.currentTimeMillis();
            if (temp > 0) {
                if (temp >= 1000) {
                    temp = 1000;
                }

                // Sleeps the smaller of the remaining time and 1000 ms, so the last pause never
                // overshoots the deadline.
                SystemClock.sleep(temp);
            }
        }

        uSDKLogger.d("CFG&BD", "BD-INF", "getDeviceBindInfo result <%s>, bindinfo<%s>", result.getRet().getCode(),
                result.getData());

        BindTraceFactory.getInstance().buildDeviceBindInfoErrorReport(result.getRet().getCode(), getDeviceId(), getSecurityVersion(), csNode);
        result.putExtra("node", csNode);
        return result;
    }

    /**
     * 获取设备指定token下的网络质量
     *
     * @param callback
     */
    public void getDeviceNetQuality(final IuSDKGetDeviceNetQualityCallback callback) {
        // Needs a control device with a non-empty uplus id. The quality result is forwarded on the
        // transport's callback thread, while the two error cases are posted through TaskExecutor
        // with null quality and 0 strength.
        if (mControlDevice != null) {
            if (mControlDevice.getUplusId() != null &&
                    !mControlDevice.getUplusId().equals("")) {
                mControlDevice.getDeviceNetQuality(ServiceConfig.getInstance().getToken(), (error, deviceNetQuality, strength) ->
                        callback.onDeviceNetQualityGet(uSDKErrorConst.getErrorConst(error), deviceNetQuality == null ? null : uSDKDeviceNetQuality.getNetQuality(deviceNetQuality), strength));
            } else {
                // 如果uplusIdStr为空，则应该返回设备不是UPlus设备
                TaskExecutor.getInstance().post(() -> {
                        if (callback != null) {
                            callback.onDeviceNetQualityGet(uSDKErrorConst.ERR_USDK_NOT_SUPPORT, null, 0);
                        }
                    });
            }
        } else {
            // 如果mControlDevice为null，则应该返回设备需要通过网关连接接口进行连接
            TaskExecutor.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onDeviceNetQualityGet(uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST, null, 0);
                    }
                });
        }
    }

    /**
     * False when DeviceManager has no record for this id.
     */
    private boolean supportNetworkQuality() {
        DeviceInfo info = DeviceManager.getInstance().getDevice(getDeviceId());
        if (info == null) {
            return false;
        }

        return info.isSupportNetworkQuality();
    }

    /**
     * 获取设备网络质量信息
     */
    @ApiAnnotation
    public void getNetworkQuality(final ICallback<uSDKNetworkQualityInfo> callback) {
        // Needs a control device. When a local transport exists, DeviceManager's record must also
        // report support. Success and failure are both posted through TaskExecutor, and a null
        // callback is skipped.
        final AbsControlDevice device = mControlDevice;
        if (device == null) {
            callbackWithError(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        if (isNetTypeContain(uSDKDeviceNetTypeConst.NET_LOCAL) && !supportNetworkQuality()) {
            callbackWithError(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_NETQUALITY.toError());
            return;
        }

        // The values 5 and null go into the same parameter positions on each call.
        device.getNetworkQuality(5, null, new ICallback<NetworkQualityInfo>() {
            @Override
            public void onSuccess(NetworkQualityInfo networkQualityInfo) {
                if (callback == null) {
                    uSDKLogger.i("getNetworkQuality with null callback");
                    return;
                }

                TaskExecutor.getInstance().post(() -> callback.onSuccess(new uSDKNetworkQualityInfo(networkQualityInfo)));
            }

            @Override
            public void onFailure(uSDKError errorConst) {
                callbackWithError(callback, errorConst);
            }
        });
    }

    /**
     * 设备授权
     */

    public void authToDevice(final IuSDKCallback callback) {
        // Only control devices whose software type equals "mqttUGWAuth", ignoring case, are
        // supported. The token comes from ServiceConfig, and every result is posted. With no
        // control device the internal error is returned.
        if (mControlDevice != null) {
            String softwareType = getSoftwareType();
            uSDKLogger.i("softwareType:" + softwareType);

            if (!"mqttUGWAuth".equalsIgnoreCase(softwareType)) {
                TaskExecutor.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE);
                    }
                });
                return;
            }

            String token = ServiceConfig.getInstance().getToken();
            mControlDevice.authToDevice(token, (error) -> TaskExecutor.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConst(error));
                }
            }));
        } else {
            TaskExecutor.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.ERR_INTERNAL);
                }
            });
        }
    }

    /**
     * 设备授权失效，让设备重新认证
     */

    public void authToDeviceInvalid(final IuSDKCallback callback) {
        // Same check as authToDevice. With no control device it falls back to the cloud API using
        // mAuthInvalidDeviceId, and both outcomes are posted through TaskExecutor.
        if (mControlDevice != null) {
            String softwareType = getSoftwareType();
            uSDKLogger.i("softwareType:" + softwareType);

            if (!"mqttUGWAuth".equalsIgnoreCase(softwareType)) {
                TaskExecutor.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE);
                    }
                });
                return;
            }

            String token = ServiceConfig.getInstance().getToken();
            mControlDevice.authToDeviceInvalid(token, (error) -> TaskExecutor.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConst(error));
                }
            }));
        } else {
            uSDKLogger.i("mAuthInvalidDeviceId=" + mAuthInvalidDeviceId);

            DeviceCloudApi.getInstance().requestInvalidDeviceToken(ServiceConfig.getInstance().getContext(), ServiceConfig.getInstance().getToken(), mAuthInvalidDeviceId, (error -> {
                if (error.equals(ErrorConst.RET_USDK_OK)) {
                    TaskExecutor.getInstance().post(() -> {
                        if (callback != null) {
                            callback.onCallback(uSDKErrorConst.RET_USDK_OK);
                        }
                    });
                    return;
                } else {
                    TaskExecutor.getInstance().post(() -> {
                        if (callback != null) {
                            callback.onCallback(uSDKErrorConst.getErrorConst(error));
                        }
                    });
                }
            }));
        }
    }

    /**
     * Same software-type check as authToDevice. A successful query passes the authorization flag
     * to onSuccess, any other result goes to onFail, and all results are posted.
     */
    public void getDeviceAuthState(final IuSDKResultCallback<Boolean> callback) {
        if (mControlDevice != null) {
            String softwareType = getSoftwareType();
            uSDKLogger.i("softwareType:" + softwareType);

            if (!"mqttUGWAuth".equalsIgnoreCase(softwareType)) {
                TaskExecutor.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onFail(uSDKErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE);
                    }
                });
                return;
            }

            String token = ServiceConfig.getInstance().getToken();
            mControlDevice.queryAuthState(token, (error, isAuthed) -> TaskExecutor.getInstance().post(() -> {
                if (callback != null) {
                    if (error == ErrorConst.RET_USDK_OK) {
                        callback.onSuccess(isAuthed);
                    } else {
                        callback.onFail(uSDKErrorConst.getErrorConst(error));
                    }
                }
            }));
        } else {
            TaskExecutor.getInstance().post(() -> {
                if (callback != null) {
                    callback.onFail(uSDKErrorConst.ERR_INTERNAL);
                }
            });
        }
    }

    // 用于获取绑定信息
    public uSDKDevice(String devId, String ip, int port) {
        // Sets only the three bind-info fields. The other constructors' setup, including the
        // atomics, maps, listeners and init registrations, does not run on this instance.
        this.mBindInfoDeviceId = devId;
        this.mBindInfoIp = ip;
        this.mBindInfoPort = port;
    }

    /**
     * Only the local transport keeps a busy flag. Without one the call does nothing.
     */
    protected void setBusy(boolean busy) {
        if (this.mLocalDevice != null) {
            this.mLocalDevice.setBusy(busy);
        }
    }

    /**
     * The status shown comes from getStatus, which is null while there is no control device.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.mControlDevice == null) {
            sb.append("mControlDevice is null!--");
        }

        sb.append("uSDKDevice{")
                .append("DevId = ").append(this.getDeviceId())
                .append(",NetType = ").append(this.getNetType())
                .append(",UplusId = ").append(this.getUplusId())
                .append(",DeviceStatus = ").append(this.getStatus())
                .append("}");
        return sb.toString();
    }

    /**
     * Locks the transport object, nulls the slot that holds this exact object, and destroys it. A
     * transport found in no slot, such as a stale control device, is only logged. mControlDevice
     * itself is never changed here.
     */
    private void destroyControlDev(AbsControlDevice device) {
        if (device == null) {
            uSDKLogger.w("destroy a null ControlDevice<%s>", getDeviceId());
            return;
        }

        synchronized (device) {
            boolean isDead = true;
            String type = "";
            if (this.mCloudDevice == device) {
                this.mCloudDevice = null;
                type = "cloud";
                isDead = false;
            } else if (this.mLocalDevice == device) {
                this.mLocalDevice = null;
                isDead = false;
                type = "local";
            } else if (this.mNoumenonDevice == device) {
                this.mNoumenonDevice = null;
                type = "noumenon";
                isDead = false;
            } else if (this.mLocalBLEDevice == device) {
                this.mLocalBLEDevice = null;
                type = "ble";
                isDead = false;
            }

            if (isDead) {
                uSDKLogger.w("destroy device a dead control device <%s>", device.getDeviceId());
            } else {
                uSDKLogger.i("destroy device<%s>, type<%s>", device.getDeviceId(), type);
                device.destroyDevice();
            }
        }
    }

    /**
     * Destroys every transport, clears care, tells the delete listener, and removes the token
     * observer and the system listener. checkNotifyDel calls it when the last transport is gone.
     */
    void destroy() {
        uSDKLogger.d("destroy uSDKDevice<%s>", getDeviceId());

        List<AbsControlDevice> controlDeviceList = getRealDeviceList();
        if (!CollectionUtil.isNullOrEmpty(controlDeviceList)) {
            for (AbsControlDevice controlDevice : controlDeviceList) {
                destroyControlDev(controlDevice);
            }
        }
        setCare(false);
        if (mDeviceDelListener != null) {
            mDeviceDelListener.onDeviceDel(getDeviceId());
        }

        if (mTokenObserver != null) {
            ServiceConfig.getInstance().removeObserver(mTokenObserver);
            mTokenObserver = null;
        }
        unRegisterSystemListener();
    }

    protected void setDeviceDelListener(DeviceDeleteListener mRefreshDeviceMapListener) {
        this.mDeviceDelListener = mRefreshDeviceMapListener;
    }

    protected void setProtocolType(DevProtocolType protocolType) {
        if (protocolType == null) {
            uSDKLogger.e("setProtocolType<%s> with a null protocol type", getDeviceId());
            return;
        }

        // Only a real change triggers a new election.
        if (protocolType != this.mProtocolType) {
            this.mProtocolType = protocolType;
            electControlDevice();
        }
    }

    public DevProtocolType getProtocolType() {
        return this.mProtocolType;
    }

    public AppProtocolType getAppProtocolType() {
        // mControlDevice must be non-null here. The protocol is matched by enum name.
        return AppProtocolType.fromName(this.mControlDevice.getProtocolType().name());
    }

    private void notifyDel() {
        // The removal is published with an empty type array, then the device is detached from its
        // parent's sub-device map, which publishes a sub-device list change.
        ArrayList<uSDKDevice> sdkDevices = new ArrayList<>(1);
        sdkDevices.add(this);
        NotifierHub.getInstance().notifyDeviceRemoved(sdkDevices, new uSDKDeviceTypeConst[0]);

        uSDKDevice mainDevice = getParentDevice();
        if (mainDevice != null) {
            mainDevice.removeSubDevice(getDeviceId());
        }
    }

    private void notifyBaseInfoChange() {
        ArrayList<uSDKDevice> sdkDevices = new ArrayList<>(1);
        sdkDevices.add(this);
        NotifierHub.getInstance().notifyBaseInfoChange(sdkDevices);
    }

    /**
     * In the special cloud offline case, asks the control device for its current cloud state.
     * mControlDevice is assumed non-null here.
     */
    private void tryGetCloudDeviceState() {
        if (mCloudDevice != null && isSpecialCloudOfflineCase()) {
            AbsControlDevice controlDevice = mControlDevice;

            uSDKLogger.d("tryGetCloudDeviceState start");

            controlDevice.doGetDeviceState((ErrorCallback) null);
        }
    }

    /**
     * For example, a nonzero reason with READY gives OFFLINE, while UNCONNECT is kept even with a
     * reason set.
     */
    private DeviceStatus offlineReasonIntoStatus(DeviceStatus status) {
        return (getOffLineReason() == 0 || status == DeviceStatus.STATUS_UNCONNECT) ? status : DeviceStatus.STATUS_OFFLINE;
    }

    /**
     * The offline reason is applied first, then care. For example, a cared device with a reason
     * set reports CONNECTED as OFFLINE, and an uncared one always reports UNCONNECT. Repeats of
     * the published status are dropped.
     */
    private void notifyStatusChange(DeviceStatus status, int errorNo) {
        if (status == null) {
            return;
        }

        status = offlineReasonIntoStatus(status);
        status = careIntoStatus(status);
        boolean changed = (mDeviceStatus != status);
        if (!changed) {
            return;
        }

        // The field is updated before the error number is computed, so getStatusChangeErrorNo sees
        // the status being published.
        mDeviceStatus = status;
        errorNo = getStatusChangeErrorNo(errorNo);
        NotifierHub.getInstance().notifyOnlineStatus(this, uSDKDeviceStatusConst.getInstance(status.name()), errorNo);
    }

    private void notifyAlarmChange(List<DeviceAlarm> alarmList) {
        if (alarmList == null) {
            return;
        }

        // A null list is ignored and null entries are removed first. An empty list is still
        // published.
        alarmList = CollectionUtil.removeNulls(alarmList);
        List<uSDKDeviceAlarm> alarms = CollectionUtil.convertList(alarmList, uSDKDeviceAlarm::new);
        NotifierHub.getInstance().notifyDeviceAlarm(this, alarms);
    }

    /**
     * attrs must be non-null. Only entries that are new or changed, compared with mAttrMap, reach
     * NotifierHub, and the return value tells whether any did.
     */
    private boolean notifyAttributeChange(Map<String, DeviceAttribute> attrs) {
        boolean changed = false;
        HashMap<String, DeviceAttribute> changedMap = new HashMap<String, DeviceAttribute>();
        changed = mergeInAttrMap(new ArrayList<DeviceAttribute>(attrs.values()), changedMap);
        if (changed) {
            //获取DeviceAttribute后封装uSDKDeviceAttribute
            Map<String, uSDKDeviceAttribute> tagAttrs = CollectionUtil.convertMap(changedMap, uSDKDeviceAttribute::new);

            NotifierHub.getInstance().notifyAttributeChange(this, new ArrayList(tagAttrs.values()));
        }

        return changed;
    }

    // 合并tmpAttrs到attrMap中，如果存在相同key的项目则进行更新，changedMap保存此次合并中不一致的项目。
    // attrMap为获取属性返回的全量，tmpAttrs为返回属性
    private boolean mergeInAttrMap(List<DeviceAttribute> tmpAttrs, HashMap<String, DeviceAttribute> changedMap) {
        // For example, with cache {temp=20} and input [temp=21, mode=1], temp is updated, mode is
        // added, both appear in changedMap, and true is returned. The same input a second time
        // changes nothing and returns false. Entries with a null object or name are skipped.
        if (tmpAttrs == null || changedMap == null) {
            return false;
        }

        for (DeviceAttribute nAttr : tmpAttrs) {
            if (nAttr == null) {
                continue;
            }

            String attrName = nAttr.getName();
            if (attrName == null) {
                continue;
            }

            DeviceAttribute old = this.mAttrMap.get(attrName);
            if (old == null) {
                // Copies are stored, so later changes to the caller's attribute objects do not
                // alter the cache or the published values.
                mAttrMap.put(attrName, new DeviceAttribute(nAttr.getName(), nAttr.getValue()));
                changedMap.put(attrName, new DeviceAttribute(nAttr.getName(), nAttr.getValue()));
                continue;
            }

            if (!old.getValue().equals(nAttr.getValue())) {
                old.setValue(nAttr.getValue());
                changedMap.put(attrName, new DeviceAttribute((nAttr.getName()), nAttr.getValue()));
            }
        }

        return changedMap.isEmpty() == false;
    }

    /**
     * Target status of a connection: READY when properties were requested, otherwise CONNECTED.
     */
    protected DeviceStatus getHighestStatus() {
        return mNeedProperty.get() ? DeviceStatus.STATUS_READY : DeviceStatus.STATUS_CONNECTED;
    }



    /**
     * Returns -1 unless the control device is the local Wi-Fi or the BLE transport, because only
     * those report a security version here.
     */
    public int getSecurityVersion() {
        if (mControlDevice == null) {
            return -1;
        }

        if (mControlDevice != mLocalDevice && mControlDevice != mLocalBLEDevice) {
            return -1;
        }

        return mControlDevice.getSecurityVersion();
    }

    /**
     * For example, 0 gives UNSAFE, 2 gives SAFE, and -1 gives UNKNOWN.
     */
    public uSDKDeviceSecurityConst getSecurity() {
        int security = getSecurityVersion();
        if (security == 0) {
            return uSDKDeviceSecurityConst.UNSAFE;
        }

        if (security > 0) {
            return uSDKDeviceSecurityConst.SAFE;
        }

        return uSDKDeviceSecurityConst.UNKNOWN;
    }

    /**
     * @param callback 成功回调信息：
     *                 1.RET_USDK_OK
     *                 2.ERR_USDK_UNSTARTED
     *                 3.ERR_USDK_DEVICE_REMOTE_STATE_NOT_READY：远程设备未处于READY状态
     */
    public void subscribeResource(String resName, final IuSDKCallback callback) {
        // A missing or wrong listener only logs a warning, so subscription still goes ahead. The
        // cloud transport must be READY. The receiver is installed before subscribing, so no early
        // data is missed, and the returned channel is kept for unsubscribeResource.
        if (!uSDKManager.getSingleInstance().isStarted()) {
            postResult(callback, uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }

        if (TextUtils.isEmpty(resName)) {
            postResult(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }

        IuSDKDeviceListener listener = deviceListener;
        if (listener == null) {
            uSDKLogger.w("subscribeResource but app not setDeviceListener");
        }

        if (!(listener instanceof IuSDKDeviceListenerWithResource)) {
            uSDKLogger.w("subscribeResource need with IuSDKDeviceListenerWithResource");
        }

        if (mCloudDevice == null || mCloudDevice.getStatus() != DeviceStatus.STATUS_READY) {
            postResult(callback, uSDKErrorConst.ERR_USDK_DEVICE_REMOTE_STATE_NOT_READY);
            return;
        }

        // The receiver reads the listener again on each delivery, so data goes to whatever
        // listener is current then.
        mCloudDevice.setReceiver((s, bytes) -> {
            IuSDKDeviceListener currentListener = deviceListener;
            if (currentListener == null) {
                uSDKLogger.w("onReceiver resource:%s but app not setDeviceListener", s);
            } else {
                if (!(currentListener instanceof IuSDKDeviceListenerWithResource)) {
                    uSDKLogger.w("onReceiver resource:%s need with IuSDKDeviceListenerWithResource", s);
                } else {
                    ((IuSDKDeviceListenerWithResource) currentListener).onReceive(uSDKDevice.this, s, bytes);
                }
            }
        });
        mCloudDevice.subscribeResource(resName, new ResourceCallback<CloudChannel>() {
            @Override
            public void onSuccess(CloudChannel deviceP2PHandle) {
                postResult(callback, uSDKErrorConst.RET_USDK_OK);
                mP2PHandle = deviceP2PHandle;
            }

            @Override
            public void onError(ErrorConst errorConst) {
                postResult(callback, uSDKErrorConst.getErrorConst(errorConst));
            }
        });
    }

    /**
     * Requires a channel from an earlier successful subscribe. Its result is passed to the
     * callback on the channel's thread, not posted.
     */
    public void unsubscribeResource(String resName, final IuSDKCallback callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            postResult(callback, uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }

        if (TextUtils.isEmpty(resName)) {
            postResult(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }

        CloudChannel p2PHandle = this.mP2PHandle;
        if (p2PHandle == null) {
            postResult(callback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT);
            return;
        }

        p2PHandle.unsubscribeResource(resName, errorConst -> {
            callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
            if (errorConst == ErrorConst.RET_USDK_OK) {
                // The channel is dropped once no subscribed resource names remain, and the next
                // unsubscribe then reports not-supported.
                if (p2PHandle.getResNameList().isEmpty()) {
                    mP2PHandle = null;
                }
            }
        });
    }

    /**
     * The check result is cached, and startBoardFOTA later hands it to requestFota.
     */
    @ApiAnnotation
    public void checkBoardFOTAInfo(final ICallback<FOTAInfo> callback) {
        uSDKErrorConst errorConst = checkFOTADeviceState();
        if (errorConst != uSDKErrorConst.RET_USDK_OK) {
            CallbackUtils.failureCallback(callback, errorConst.toError());
            return;
        }

        CloudDevice device = this.mCloudDevice;

        device.checkFirmwareVersion(new ICallback<FOTAInfo>() {
            @Override
            public void onSuccess(FOTAInfo fotaInfo) {
                cachedFOTAInfo = fotaInfo;
                if (callback != null) {
                    callback.onSuccess(fotaInfo);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * For example, local only gives the not-bound error, no transports give the internal error,
     * and any cloud transport gives OK.
     */
    private uSDKErrorConst checkFOTADeviceState() {
        CloudDevice device = this.mCloudDevice;
        if (mLocalDevice != null && device == null) {
            return uSDKErrorConst.ERR_USDK_DEVICE_IS_NOT_BOUND;
        } else if (device == null) {
            return uSDKErrorConst.ERR_INTERNAL;
        } else {
            return uSDKErrorConst.RET_USDK_OK;
        }
    }

    /**
     * 对远端模组进行 ota
     */
    @ApiAnnotation
    public void startBoardFOTA(final ICallback<Void> callback) {
        // Passes the cached check result, which is null unless checkBoardFOTAInfo succeeded since
        // the last status-0 report.
        uSDKErrorConst errorConst = checkFOTADeviceState();
        if (errorConst != uSDKErrorConst.RET_USDK_OK) {
            CallbackUtils.failureCallback(callback, errorConst.toError());
            return;
        }

        CloudDevice device = this.mCloudDevice;
        device.requestFota(this.cachedFOTAInfo, callback);
    }

    /**
     * Same cloud requirement as the other FOTA calls. The status comes straight from the cloud
     * transport.
     */
    @ApiAnnotation
    public void fetchBoardFOTAStatus(final ICallback<FOTAStatusInfo> callback) {
        uSDKErrorConst errorConst = checkFOTADeviceState();
        if (errorConst != uSDKErrorConst.RET_USDK_OK) {
            CallbackUtils.failureCallback(callback, errorConst.toError());
            return;
        }

        CloudDevice device = this.mCloudDevice;
        device.fetchFotaStatus(callback);
    }

    /**
     * 拉离线蓝牙缓存数据，收到的数据通过 DeviceListener 中的回调方法：onBLEHistoryData 返回，在调用该接口前界面一定要设置对应的 DeviceListener。
     *
     */
    public void fetchBLEHistoryData(final ICallback<Void> callback) {
        // History arrives through the app listener's onBLEHistoryData, which makeBleDevice wired
        // up. The field is read again after the pure-BLE check, so a transport dropped in between
        // gives the not-connected error.
        if (!isPureBleDevice()) {
            CallbackUtils.failureCallback(callback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }

        final LocalBLEDevice device = this.mLocalBLEDevice;
        if (device == null) {
            CallbackUtils.failureCallback(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        device.getBleHistory(callback);
    }

    private boolean isPureBleDevice() {
        LocalBLEDevice device = this.mLocalBLEDevice;
        // Pure BLE means the BLE transport's accessory WiFi value is 0.
        return device != null && device.getAccessoryWifi() == 0;
    }

    /**
     * 停止拉离线蓝牙缓存数据
     *
     */
    public void cancelFetchBLEHistoryData(ICallback<Void> callback) {
        // Same checks as fetchBLEHistoryData before cancelling on the BLE transport.
        if (!isPureBleDevice()) {
            CallbackUtils.failureCallback(callback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }

        final LocalBLEDevice device = this.mLocalBLEDevice;
        if (device == null) {
            CallbackUtils.failureCallback(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        device.cancelBleHistory(callback);
    }

    /**
     * Posts the failure through TaskExecutor. A null callback or a null error produces no
     * callback.
     */
    private void callbackWithError(ICallback callback, uSDKError error) {
        if (callback == null) {
            return;
        }

        if (error == null) {
            uSDKLogger.w("callbackWithError with null error object!!,so return with no callback");
            return;
        }

        TaskExecutor.getInstance().post(() ->callback.onFailure(error));
    }

    /**
     * An OK constant is not delivered as a failure, so only real errors reach onFail.
     */
    private void callbackWithError(IuSDKResultCallback callback, uSDKErrorConst errorConst) {
        if (callback == null) {
            return;
        }

        if (errorConst == uSDKErrorConst.RET_USDK_OK) {
            uSDKLogger.w("callbackWithError for OK situation!!,so return with no callback");
            return;
        }

        TaskExecutor.getInstance().post(() -> callback.onFail(errorConst));
    }

    /**
     * Always posts, even when the result is already known, so the callback never runs on the
     * caller's stack. A null callback is skipped inside the posted task.
     */
    private void postResult(IuSDKCallback callback, uSDKErrorConst errorConst) {
        TaskExecutor.getInstance().post(() -> {
            if (callback != null) {
                callback.onCallback(errorConst);
            }
        });
    }

    /**
     * A connected or ready cloud transport turns the module OTA flag off. Otherwise a local
     * transport inside the time window triggers an upgrade check, and outside the window the flag
     * is cleared. Without a local transport the flag is cleared only if it was set.
     */
    void checkModuleOTAStatus() {
        boolean connected = (mCloudDevice == null) ? false :
                (mCloudDevice.getStatus() == DeviceStatus.STATUS_CONNECTED ||
                        mCloudDevice.getStatus() == DeviceStatus.STATUS_READY);
        boolean containsRemote = isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE);

        if (containsRemote && connected) {
            uSDKLogger.d("ota check: %s remote connected not support ota!", getDeviceId());
            if (isModuleNeedOTA()) {
                setModuleNeedOTA(false);
                notifyBaseInfoChange();
            }
            return;
        }

        boolean containsLocal = isNetTypeContain(uSDKDeviceNetTypeConst.NET_LOCAL);
        if (containsLocal) {
            if (isInTimeWindow()) {
                // Assumes DeviceManager holds a record for this id once a local transport exists.
                DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(getDeviceId());
                DeviceStatusInfo deviceType = deviceInfo.getDeviceType();
                if (deviceType == null) {
                    uSDKLogger.d("ota check: %s deviceInfo is null", getDeviceId());
                    return;
                }

                // Checks the upgrade for this uplus id using the record's type, hardware version,
                // software version and software type.
                OtaInfoWrapper otaWrapper = UpgradeChecker.checkUpgradeState(getUplusId(),
                        deviceType, deviceInfo.getHardwareVer(), deviceInfo.getSoftwareVer(), deviceInfo.getSoftwareType());
                setModuleNeedOTA(otaWrapper.isModuleNeedOta());
                uSDKLogger.d("ota check: %s ota version check result = %s", getDeviceId(), otaWrapper.toString());

                if (isModuleNeedOTA()) {
                    setModuleOTATargetFile(otaWrapper.getFilePath());
                    setModuleOTATargetVersion(otaWrapper.getTargetVer());
                    notifyBaseInfoChange();
                }
            } else {
                // This branch publishes base info even when the flag was already false.
                uSDKLogger.d("ota check: not in time window!");
                setModuleNeedOTA(false);
                notifyBaseInfoChange();
            }
        } else {
            uSDKLogger.d("ota check: %s not contains local net type!", getDeviceId());
            // not contains local means there is no need to ota
            if (isModuleNeedOTA()) {
                setModuleNeedOTA(false);
                notifyBaseInfoChange();
            }
        }
    }

    private void openTimeWindow(long current) {
        // A running timer is cancelled so only one closing timer exists.
        if (mTimeWindowTimer != null && mTimeWindowTimer.isRunning()) {
            uSDKLogger.e("ota tw: %s open time window again! cancel previous timer!", getDeviceId());
            mTimeWindowTimer.cancel();
        }

        DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(getDeviceId());
        long bts = deviceInfo.getBindTimestamp();
        // For example, bound at 1000000 with current 1250000 gives 600000 - 250000 = 350000 ms
        // until the window closes.
        long remainTime = MAX_TIME_WINDOW - (current - bts);
        uSDKLogger.d("ota tw: bts = %d, remainTime = %d", bts, remainTime);

        // When the timer fires, recoveryUpgradeStatus clears a raised OTA flag.
        mTimeWindowTimer = TimeUtils.schedule(remainTime, TimeUnit.MILLISECONDS, () -> recoveryUpgradeStatus());
    }

    /**
     * Publishes base info only when the flag actually changes.
     */
    private void recoveryUpgradeStatus() {
        uSDKLogger.d("ota tw: %s close time window OTA status restore!", getDeviceId());
        if (isModuleNeedOTA()) {
            setModuleNeedOTA(false);
            notifyBaseInfoChange();
        }
    }

    private boolean isInTimeWindow() {
        boolean ret = true;

        // seraph 未通的设备直接过
        if (getSecurity() == uSDKDeviceSecurityConst.UNSAFE) {
            // Devices whose security is UNSAFE are treated as inside the window.
            return ret;
        }

        // 不含云端通道的设备直接过
        if (!isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)) {
            return ret;
        }

        // Reads the bind timestamp from the Wi-Fi search entry. A missing entry or a timestamp of
        // 0 means outside the window.
        long current = System.currentTimeMillis();
        DeviceInfo deviceInfo = SearchManager.getInstance().getWifiDevice(getDeviceId());
        if (deviceInfo == null) {
            uSDKLogger.d("ota tw: deviceInfo is null");
            return false;
        }

        if (deviceInfo.getBindTimestamp() == 0) {
            uSDKLogger.d("ota tw: bts = 0!");
            return false;
        }

        long bts = deviceInfo.getBindTimestamp();
        uSDKLogger.d("ota tw: bts = %d", bts);

        // For example, bound 700000 ms ago is outside, since 700000 > 600000. Bound 600000 ms ago
        // is still inside.
        if ((current - bts) > MAX_TIME_WINDOW) {
            return false;
        }

        // Each call that finds the device inside the window restarts the closing timer.
        openTimeWindow(current);

        return ret;
    }

    public void moduleOTA(IuSDKOTACallback callback) {
        // The handler is created once with the local transport present at that time.
        // makeLocalDevice later hands it newer ones, and the callback is replaced on each call.
        if (mOTAHandler == null) {
            mOTAHandler = new LocalOtaUpgrader(this, mLocalDevice);
        }
        mOTAHandler.setCallback(callback);
        mOTAHandler.startUpgrade();
    }

    /**
     * Only acts when the app cares, a local transport exists and its security version is not 0.
     * The local link is then dropped, and the result is only logged.
     */
    public void invalidToken() {
        LocalDevice localDevice = mLocalDevice;
        if (localDevice == null || !mIsCare.get() || localDevice.getSecurityVersion() == 0) {
            return;
        }

        localDevice.doDisconnect(new SafeCallback(errorConst -> {
            if (mLocalDevice != null) {
                uSDKLogger.d("Device<%s>invalidToken so self disconnect control device ret = "
                        + String.valueOf(errorConst), getDeviceId());
            }
        }));
    }

    /**
     * Report passed to updateControlDevice. The make methods read uplusId and, for BLE, bleDevId.
     * The device id itself comes from the uSDKDevice.
     */
    public static class BaseInfo {
        private String devId;
        private String uplusId;
        private String bleDevId;

        public BaseInfo(String devId, String uplusId, String bleDevId) {
            this.devId = devId;
            this.uplusId = uplusId;
            this.bleDevId = bleDevId;
        }

        public String getDevId() {
            return devId;
        }

        public String getUplusId() {
            return uplusId;
        }

        public String getBleDevId() {
            return bleDevId;
        }

        @Override
        public String toString() {
            return "BaseInfo{" +
                    "devId=" + devId +
                    ", uplusId=" + uplusId +
                    ", bleDevId=" + bleDevId +
                    '}';
        }
    }

    /**
     * Each property event posts a queueChange, then a flush 100 ms later, both on the main thread,
     * so changeTypeList is only touched there. For example, IP and then PORT within 100 ms leave
     * only IP queued, so the local transport is reconnected once.
     */
    private class DeviceInfoMonitor {
        private DeviceInfo.TypeChangeListener infoListener;
        private ArrayList<DeviceInfo.DeviceInfoProperty> changeTypeList = new ArrayList<>();

        private DeviceInfoMonitor() {
            createInfoListener();
        }

        private void postChange(DeviceInfo.DeviceInfoProperty type) {
            MainThreadPoster.getInstance().post(() -> {
                queueChange(type);
            });
        }

        /**
         * An IP or PORT change is skipped when either is already queued, since both lead to the
         * same reconnect. Other types may be queued more than once and are handled each time.
         */
        private void queueChange(DeviceInfo.DeviceInfoProperty type) {
            if (isAddressChange(type)) {
                for (DeviceInfo.DeviceInfoProperty typeItem : changeTypeList) {
                    if (isAddressChange(typeItem)) {
                        uSDKLogger.d("uSDKDevice monitor destroy %s change", type);
                        return;
                    }
                }
            }

            uSDKLogger.d("uSDKDevice monitor add %s change to deviceInfoChangeMessageList", type);
            changeTypeList.add(type);
        }

        private void scheduleFlush(long delayMillis) {
            MainThreadPoster.getInstance().postDelayed(() -> {
                flushChanges();

            }, delayMillis);
        }

        /**
         * Handles every queued change, then empties the queue. A later flush from another event
         * finds the queue empty and does nothing.
         */
        private void flushChanges() {
            for (DeviceInfo.DeviceInfoProperty typeItem : changeTypeList) {
                handleChange(typeItem);
            }

            changeTypeList.clear();
        }

        private void createInfoListener() {
            infoListener = type -> postChangeDelayed(type);
        }

        private void postChangeDelayed(DeviceInfo.DeviceInfoProperty type) {
            postChange(type);
            scheduleFlush(100);
        }

        private boolean isAddressChange(DeviceInfo.DeviceInfoProperty type) {
            return (type == DeviceInfo.DeviceInfoProperty.IP) ||
                    (type == DeviceInfo.DeviceInfoProperty.PORT);
        }

        /**
         * Address and security changes reconnect the local transport. A uplus id change adopts
         * DeviceManager's id, which must exist, and reconnects local and cloud. Busy refreshes
         * connections, and a protocol change reconnects local. Base info is republished when the
         * path in use is affected.
         */
        private void handleChange(DeviceInfo.DeviceInfoProperty type) {
            uSDKLogger.d("uSDKDevice monitor handle %s change", type);

            switch (type) {
                case IP:
                case PORT:
                case SECURITY_VERSION:
                    reconnectControlDevice(mLocalDevice);
                    if (mControlDevice == mLocalDevice) {
                        notifyBaseInfoChange();
                    }
                    break;
                case UPLUS_ID:
                    setUplusId(DeviceManager.getInstance().getDevice(getDeviceId()).getUplusId());
                    reconnectControlDevice(mLocalDevice);
                    reconnectControlDevice(mCloudDevice);
                    notifyBaseInfoChange();
                    break;
                case BUSY:
                    refreshConnection();
                    if (mControlDevice == mLocalDevice) {
                        notifyBaseInfoChange();
                    }
                    break;
                case DEV_PROTOCOL_TYPE:
                    reconnectControlDevice(mLocalDevice);
                    break;
                default:
                    break;
            }
        }

        /**
         * Subscribes the same listener to six DeviceInfo properties. Without a DeviceManager
         * record it logs an error and subscribes nothing.
         */
        private void registerInfoListeners() {
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(getDeviceId());
            if (deviceInfo == null) {
                uSDKLogger.e("find DeviceInfo with device id=%s fail!!", getDeviceId());
                return;
            }

            deviceInfo.getMonitors().addListener(DeviceInfo.DeviceInfoProperty.IP, infoListener);
            deviceInfo.getMonitors().addListener(DeviceInfo.DeviceInfoProperty.PORT, infoListener);
            deviceInfo.getMonitors().addListener(DeviceInfo.DeviceInfoProperty.SECURITY_VERSION, infoListener);
            deviceInfo.getMonitors().addListener(DeviceInfo.DeviceInfoProperty.BUSY, infoListener);
            deviceInfo.getMonitors().addListener(DeviceInfo.DeviceInfoProperty.UPLUS_ID, infoListener);    // 注册UplusId监听器
            deviceInfo.getMonitors().addListener(DeviceInfo.DeviceInfoProperty.DEV_PROTOCOL_TYPE, infoListener);
        }
    }
}
