/*
 * Keeps the registry of controllable devices for one control module and routes notifier events and
 * app requests through it. Devices are registered with reference counts in the shared devices map.
 * The anonymous DeviceNotifierListener, added to ControlBaseNotifier when the service is built,
 * filters events by getModuleName, updates each device's cached alarms, attributes and status, and
 * queues listener calls on TaskExecutor. Read, write and operation requests are checked for module
 * start, registration, trace and device state, built by overridable factory methods, and sent
 * through RequestSubmitter; a timeout or unknown error may be replaced by the channel-health
 * result. Connect and disconnect run on AsyncExecutor and hold the device lock while waiting up to
 * five seconds. OnlineChecker polls sub-devices seen in reports and marks them offline after ten
 * minutes without a report.
 */
package com.galdarix.uhome.control.base.device;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.ping.NetworkMonitor;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.SubDeviceIds;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceAlarm;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceBindInfoListener;
import com.galdarix.uhome.control.base.api.DeviceEventListener;
import com.galdarix.uhome.control.base.api.DeviceNetQualityListener;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.api.DeviceTokenInfoListener;
import com.galdarix.uhome.control.base.api.DeviceTokenListener;
import com.galdarix.uhome.control.base.api.NetworkQualityInfo;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.base.handler.DeviceNotifierListener;
import com.galdarix.uhome.control.base.json.ControlBaseProtocol;
import com.galdarix.uhome.control.base.json.OperArgs;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.base.json.req.DeviceStateReq;
import com.galdarix.uhome.control.base.json.req.NetworkQualityReq;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrReadResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrWriteResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.base.json.resp.NetworkQualityResp;
import com.galdarix.uhome.control.base.trace.OpackTraceRecorder;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.span.TraceManager;
import com.galdarix.uhome.trace.span.TraceSystem;
import com.galdarix.uhome.usdk.base.api.DeviceManager;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.ResourceCallback;
import com.galdarix.uhome.usdk.base.api.VersionInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.utils.RespConverter;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;
import com.galdarix.uhome.usdk.base.messaging.RequestSubmitter;
import com.galdarix.uhome.usdk.base.service.SDKBaseService;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 控制模块Service基类
 */
public abstract class BaseControlService extends SDKBaseService {
    /**
     * Registered devices keyed by device id, including sub-devices under ids built by
     * SubDeviceIds. The synchronized wrapper lets notifier threads and callers read and write it
     * at the same time. Iterating it still needs a copy or a lock on the map.
     */
    protected Map<String, AbsControlDevice> devices = Collections.synchronizedMap(new HashMap<String, AbsControlDevice>());
    /**
     * Counts registerDevice calls per id, so only the matching last unregisterDevice removes the
     * device. It is a plain HashMap and is read or written only inside the two synchronized
     * methods.
     */
    private Map<String, Integer> referenceCounts = new HashMap<String, Integer>();
    /**
     * Polls the sub-devices named in alarm or attribute reports; one instance is created per
     * service in the constructor.
     */
    private OnlineChecker onlineChecker;
    /**
     * Copies the reference held by the inherited nativeService when instance fields are
     * initialized, which happens after the superclass constructor has run; a later reassignment of
     * nativeService is not seen here.
     */
    protected NativeSender nativeSender = nativeService;

    static {
        // Runs once when the class is loaded, so ControlBaseProtocol.register has already run
        // before any instance can send a request or receive a response.
        ControlBaseProtocol.register();
    }

    public BaseControlService() {
        // deviceListener is declared below, but as an instance field initializer it is already
        // assigned when this body runs. Every instance registers with the shared notifier and so
        // receives events for all modules, which checkModule then filters.
        ControlBaseNotifier.getInstance().addNotifier(deviceListener);
        onlineChecker = new OnlineChecker();
    }

    /**
     * Handles notifier callbacks for this module's devices. Each handler looks up the device by
     * id, gives up unless the device's connected flag is set, updates the cached state, and queues
     * listener calls on TaskExecutor instead of calling them inline.
     */
    private DeviceNotifierListener deviceListener = new DeviceNotifierListener() {
        @Override
        public void onDevAlarmChange(String module, String devId, List<Integer> subdeviceList, List<DeviceAlarm> tmpAlarms) {
            // Events from other modules are dropped before any lookup or logging of details.
            if (checkModule(module)) {
                uSDKLogger.d("BaseControlService:%s <%s> notifyDevAlarmChange:%s subDeviceList:%s", module, devId, tmpAlarms, subdeviceList == null ? "" : subdeviceList);
                final AbsControlDevice device = devices.get(devId);
                if (device == null) {
                    uSDKLogger.d("No this device!!!");
                    return;
                }
                // The connected flag is read under the same lock that doConnect and doDisconnect
                // hold for their whole exchange, so this check waits for an ongoing connect or
                // disconnect to finish.
                synchronized (device.getLock()) {
                    if (!device.isConnected()) {
                        uSDKLogger.i("BaseControlService <%s> notifyDevAlarmChange:%s device is no onConnected so give up", devId, tmpAlarms);
                        return;
                    }
                }

                final DeviceEventListener listener = device.getDeviceListener();
                // 更新设备内部报警列表
                List<DeviceAlarm> deviceAlarms = device.getAlarms();
                // The device's own alarm list is cleared and refilled in place, so each report
                // replaces the earlier alarms instead of merging with them; an empty report clears
                // them all.
                deviceAlarms.clear();
                deviceAlarms.addAll(tmpAlarms);
                // A copy is taken for the queued listener call, so a later report that changes the
                // device's list does not change what this callback delivers.
                final ArrayList<DeviceAlarm> tmpDeviceAlarms = new ArrayList<DeviceAlarm>(deviceAlarms);
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            // 通知设备监听者报警变化
                            listener.onDeviceAlarmsChanged(tmpDeviceAlarms);
                        }
                    }
                });

                // When the report names sub-devices, unknown ones are handed to handleSubdeviceAdd
                // first; each registered one then gets the same alarms as the parent report.
                if (!CollectionUtil.isNullOrEmpty(subdeviceList)) {
                    addSubDevices(devId, subdeviceList);
                    for (Integer subdeviceId : subdeviceList) {
                        AbsControlDevice subDevice = devices.get(SubDeviceIds.buildSubdeviceId(devId, subdeviceId));

                        if (subDevice == null) {
                            uSDKLogger.d("get sub dev fail deviceId<%s> subDevice<%s>", devId, subdeviceId);
                            // A sub-device that is still not registered after handleSubdeviceAdd
                            // is skipped.
                            continue;
                        }

                        // Counts the report as a sign of life for the sub-device, sets its status
                        // and enrolls it for polling; see OnlineChecker.addSubDevice.
                        onlineChecker.addSubDevice(subDevice);

                        List<DeviceAlarm> subDevAlarms = subDevice.getAlarms();
                        subDevAlarms.clear();
                        subDevAlarms.addAll(tmpAlarms);

                        TaskExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The sub-device listener is read when the task runs, not when it
                                // is queued, and it receives the reported list itself rather than
                                // a copy.
                                DeviceEventListener listener = subDevice.getDeviceListener();
                                if (null != listener) {
                                    // 通知设备监听者报警变化
                                    listener.onDeviceAlarmsChanged(tmpAlarms);
                                }
                            }
                        });
                    }
                }
            }
        }

        // Splits long log lines into 1800-character pieces, each prefixed by the tag. For example,
        // a 4000-character message is logged as pieces of 1800, 1800 and 400 characters, while a
        // message of 1800 or fewer goes out once without the tag.
        void logAttrChange(String module, String devId, List<Integer> subdeviceList, List<DeviceAttribute> tmpAttrs) {
            String msg = "BaseControlService:%s <%s> notifyDevAttrChange:%s, subDevice:%s";
            String tag = "logAttrChange-";
            int maxLog = 1800;
            String content = String.format(msg, module, devId, tmpAttrs, subdeviceList == null ? "" : subdeviceList);
            if (content.length() <= maxLog) {
                uSDKLogger.d(content);
            } else {
                while (content.length() > maxLog) {
                    uSDKLogger.d(tag + content.substring(0, maxLog));
                    content = content.substring(maxLog);
                }
                uSDKLogger.d(tag + content);
            }
        }

        @Override
        public void onDevAttrChange(String module, String devId, List<Integer> subdeviceList, List<DeviceAttribute> tmpAttrs) {
            // Events from other modules are ignored. The full attribute list is logged before the
            // device is looked up, so reports for unknown devices still appear in the log.
            if (true == checkModule(module)) {
                logAttrChange(module, devId, subdeviceList, tmpAttrs);

                final AbsControlDevice device = devices.get(devId);
                if (device == null) {
                    uSDKLogger.e("No this device!!!");
                    return;
                }
                // Same connected check as the alarm handler; a report for a disconnected device
                // leaves the cache untouched.
                synchronized (device.getLock()) {
                    if (!device.isConnected()) {
                        uSDKLogger.i("BaseControlService <%s> notifyDevAttrChange:%s device is no onConnected so give up", devId, tmpAttrs);
                        return;
                    }
                }
                //发生改变的属性
                Map<String, DeviceAttribute> updateAttrs = new HashMap<String, DeviceAttribute>();
                // 更新缓存
                Map<String, DeviceAttribute> cacheMap = device.getProperties();
                // compareAttributes updates the cache in place and fills updateAttrs with only the
                // new or changed values. Example: cache {temp=20} and report [temp=21, mode=auto]
                // give cache {temp=21, mode=auto}, both entries in updateAttrs and isChange true.
                // Repeating the same report gives false and no callback.
                boolean isChange = compareAttributes(cacheMap, tmpAttrs, updateAttrs, false);
                uSDKLogger.d("BaseControlService dev<%s> module<%s> notifyDevAttrChange: device attr is changed:%s", devId, module, isChange);

                if (isChange) {
                    //属性改变的话上报
                    final HashMap<String, DeviceAttribute> tmpUpdateAttrs = new HashMap<String, DeviceAttribute>(
                            updateAttrs);
                    // Listeners get a copy that holds only the changed attributes. The call is
                    // queued on TaskExecutor rather than made inline.
                    TaskExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != device) {
                                DeviceEventListener internalListener = device.getDeviceListener();
                                if (null != internalListener) {
                                    internalListener.onDeviceAttributesChanged(tmpUpdateAttrs);
                                }
                            }

                        }
                    });
                }

                // 收到属性后判断设备是否可置为就绪
                if (tryMarkReady(device)) {
                    // A connected device with a non-empty cache becomes READY and its timer is
                    // stopped. This runs even when isChange is false, so a repeated full report
                    // can still complete readiness.
                    onDeviceReady(device);
                }

                // Each listed sub-device compares the whole parent report against its own cache,
                // so sub-devices take their attributes from the parent's report.
                if (!CollectionUtil.isNullOrEmpty(subdeviceList)) {
                    addSubDevices(devId, subdeviceList);
                    for (Integer subdeviceId : subdeviceList) {
                        AbsControlDevice subDevice = devices.get(SubDeviceIds.buildSubdeviceId(devId, subdeviceId));
                        if (subDevice == null) {
                            uSDKLogger.d("get sub dev fail deviceId<%s> subDevice<%s>", devId, subdeviceId);
                            continue;
                        }

                        Map<String, DeviceAttribute> subUpdateAttrs = new HashMap<String, DeviceAttribute>();
                        Map<String, DeviceAttribute> subCacheMap = subDevice.getProperties();
                        // Passing true drops the subDeviceList attribute from the comparison, so
                        // that attribute never enters a sub-device's cache.
                        boolean subIsChange = compareAttributes(subCacheMap, tmpAttrs, subUpdateAttrs, true);
                        final boolean tmpSubIsChange = subIsChange;
                        final DeviceEventListener subListener = subDevice.getDeviceListener();
                        final HashMap<String, DeviceAttribute> tmpSubUpdateAttrs = new HashMap<String, DeviceAttribute>(
                                subUpdateAttrs);
                        TaskExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The change flag and map are captured before queuing; for an
                                // unchanged sub-device the queued task does nothing.
                                if (tmpSubIsChange && null != subListener) {
                                    subListener.onDeviceAttributesChanged(tmpSubUpdateAttrs);
                                }
                            }
                        });

                        // Enrolled after the sub-device cache is updated, so addSubDevice sees the
                        // properties and can set READY instead of CONNECTED.
                        onlineChecker.addSubDevice(subDevice);
                    }
                }
            }
        }

        @Override
        public void onDevStateChange(String module, String devId, DeviceStatus tmpStatusConst, int errNo) {
            // A report from module "ble" with errNo -10 is rewritten to OFFLINE with the BLE
            // config-mode offline error, and it is accepted whatever this service's module name
            // is. Every other event must match the module.
            if (errNo == -10 && "ble".equals(module)) {
                tmpStatusConst = DeviceStatus.STATUS_OFFLINE;
                errNo = ErrorConst.ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE.getErrorId();
            } else {
                if (!checkModule(module)) {
                    return;
                }
            }

            uSDKLogger.d("BaseControlService:%s <%s> notifyDevStateChange:%s, %d", module, devId,
                    tmpStatusConst, errNo);

            final AbsControlDevice device = devices.get(devId);
            if (device == null) {
                uSDKLogger.i("No this device!!! lost device id = " + devId);
                return;
            }
            synchronized (device.getLock()) {
                // A device that is not connected accepts only the UNCONNECT status; every other
                // state change is ignored until a connect succeeds.
                if (!device.isConnected() && tmpStatusConst != DeviceStatus.STATUS_UNCONNECT) {
                    uSDKLogger.i("BaseControlService <%s> notifyDevStateChange:%s device is no onConnected so give up",
                            devId, tmpStatusConst);
                    return;
                }
            }
            DeviceStatus statusConst = device.getStatus();
            // 相同的状态不做处理
            if (statusConst == tmpStatusConst) {
                uSDKLogger.e("device:%s does not change online status <%s>", devId, tmpStatusConst);
                return;
            }

            // The new status and error number are stored before the timer is handled.
            device.setStatus(tmpStatusConst, errNo);
            if (DeviceStatus.STATUS_CONNECTED == tmpStatusConst) {
                // On CONNECTED the device timer starts, but only for a device that needs
                // properties; see pingDeviceById. The later attribute report stops it through
                // tryMarkReady.
                pingDeviceById(devId);
                return;
            }
            // Any other new status cancels the timer if the device is no longer connected.
            handleDeviceOffline(device);
        }

        // Compares the event's module with getModuleName; a null event module counts as not
        // matching.
        private boolean checkModule(String module) {
            if (!getModuleName().equals(module)) {
                uSDKLogger.d("ignore this module %s", module);
                return false;
            }

            return true;
        }
    };

    /**
     * 注册一个Device
     *
     * @param devId  表示一个设备id
     * @param device 表示一个对象
     */
    public synchronized void registerDevice(String devId, AbsControlDevice device) {
        // Each call raises the count, even for an id that is already registered. The DeviceManager
        // gets a retain only when no device was stored under the id: the retain goes to the parent
        // id when devId names a sub-device, and to devId otherwise. A repeat call still replaces
        // the stored object with the new one.
        Integer referenceCount = referenceCounts.get(devId);
        referenceCount = referenceCount == null ? 1 : referenceCount + 1;
        referenceCounts.put(devId, referenceCount);
        if (devices.put(devId, device) == null) {
            String mainDeviceId = SubDeviceIds.extractParentId(devId);
            DeviceManager.getInstance().retainDevice(!TextUtils.isEmpty(mainDeviceId) ? mainDeviceId : devId);
        } else {
            uSDKLogger.i("multiple registration devId : " + devId);
        }

    }

    /**
     * 取消注册一个Device
     *
     * @param devId 表示一个设备id
     */
    public synchronized void unregisterDevice(String devId) {
        // The count drops by one. An id that was never registered starts at zero here and goes
        // straight to removal. Example: two registrations followed by one unregister leave a count
        // of 1, and the device stays.
        Integer referenceCount = referenceCounts.get(devId);
        referenceCount = referenceCount == null ? 0 : referenceCount - 1;
        referenceCounts.put(devId, referenceCount);
        if (referenceCount > 0) {
            uSDKLogger.i("unRegistration devId:%s, but referenceCount:%d is not 0", devId, referenceCount);
            return;
        }
        // Once the count reaches zero the counter is dropped, so a later registration starts again
        // from 1.
        referenceCounts.remove(devId);

        // The DeviceManager release mirrors the retain in registerDevice and happens only when a
        // device was actually removed.
        if (devices.remove(devId) != null) {
            String mainDeviceId = SubDeviceIds.extractParentId(devId);
            DeviceManager.getInstance().releaseDevice(!TextUtils.isEmpty(mainDeviceId) ? mainDeviceId : devId);
        } else {
            uSDKLogger.i("multiple unRegistration devId : " + devId);
        }
        // For a sub-device id, the id is also removed from the parent's sub-device id list if the
        // parent is still registered.
        if (SubDeviceIds.isSubdeviceId(devId)) {
            String mainDeviceId = SubDeviceIds.extractParentId(devId);
            AbsControlDevice mainDevice = getDevice(mainDeviceId);
            if (mainDevice != null) {
                List<String> subdeviceList = mainDevice.getSubDeviceIds();
                if (!CollectionUtil.isNullOrEmpty(subdeviceList)) {
                    subdeviceList.remove(devId);
                }
            }
        }
    }

    /**
     * Collects only the listed sub-devices that have no registered object and hands them to
     * handleSubdeviceAdd. Example: with sub-device 1 registered, a report of [1, 2] calls
     * handleSubdeviceAdd(devId, [2]), and a report of [1] calls nothing.
     */
    private void addSubDevices(String devId, List<Integer> subDeviceList) {
        List<Integer> newFound = new ArrayList<>();
        for (Integer subDeviceId : subDeviceList) {
            AbsControlDevice subDevice = devices.get(SubDeviceIds.buildSubdeviceId(devId, subDeviceId));
            if (subDevice == null) {
                newFound.add(subDeviceId);
            }
        }
        if (!newFound.isEmpty()) {
            uSDKLogger.d("add sub dev deviceId<%s> subDevice<%s>", devId, subDeviceList);
            handleSubdeviceAdd(devId, newFound);
        }
    }

    /**
     * Moves a device to READY and returns true when the device needs properties, has a non-empty
     * cache, and is either CONNECTED or has offline error number 65538. A null device, or one with
     * an empty cache, returns false and keeps its status.
     */
    public boolean tryMarkReady(AbsControlDevice controlDevice) {
        boolean ret = false;
        if (controlDevice != null
                && (controlDevice.getStatus() == DeviceStatus.STATUS_CONNECTED
                    || controlDevice.getOfflineErrNo() == 65538)
                && controlDevice.isNeedProperty()) {
            if (!controlDevice.getProperties().isEmpty()) {
                uSDKLogger.d("DeviceOperResp getAllProperty exit, AttributeMap is not empty ");
                controlDevice.setStatus(DeviceStatus.STATUS_READY, 0);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Stops the device timer that pingDevice started, once the device is READY.
     */
    private void onDeviceReady(AbsControlDevice controlDevice){
        controlDevice.stopTimer();
    }

    /**
     * Called on every status change other than CONNECTED; the device itself decides whether its
     * timer is cancelled.
     */
    private void handleDeviceOffline(AbsControlDevice controlDevice){
        controlDevice.cancelTimerIfDisconnected();
    }

    /**
     * 获取设备网络质量信息
     * @param token 终端用户Token
     * @param listener  设备网络质量信息监听器
     */
    public void getDeviceNetQuality(String token, String devId, DeviceNetQualityListener listener) {
        // Passes the request straight to the cloud API, without the module, credential or device
        // checks that the token methods apply.
        DeviceCloudApi.getInstance().requestDeviceNetQuality(ServiceConfig.getInstance().getContext(),
                token, devId, listener);
    }

    /**
     * 获取设备Token
     * @param token 终端用户Token
     * @param devId  设备DevId
     * @param listener  DeviceTokenListener监听
     */
    public void getDeviceToken(String token, String devId, DeviceTokenListener listener) {
        // Checks run in this order, and the first failure is queued to the listener: module
        // started, app id and key set, devId non-empty, device registered, device CONNECTED or
        // READY, and user token non-empty.
        if (!isModuleStarted()) {
            callbackTokenError(ErrorConst.ERR_MODULE_UNSTARTED, listener);
            return;
        }

        if (!isAppCredentialSet()) {
            callbackTokenError(ErrorConst.ERR_USDK_APPID_APPKEY_NULL, listener);
            return;
        }

        // An empty devId is reported as an invalid parameter, and a devId that is not registered
        // as device not found.
        if (TextUtils.isEmpty(devId)) {
            callbackTokenError(ErrorConst.ERR_USDK_INVALID_PARAM, listener);
            return;
        }

        final AbsControlDevice device = devices.get(devId);
        if (null != device) {
            if (device.getStatus() == DeviceStatus.STATUS_CONNECTED || device.getStatus() == DeviceStatus.STATUS_READY) {
                // An empty or null user token is reported with the connect-to-gateway error code
                // rather than an invalid-parameter error.
                if (token != null && !token.equals("")) {
                    DeviceCloudApi.getInstance().requestDeviceToken(ServiceConfig.getInstance().getContext(),
                            token, devId, listener);
                } else {
                    callbackTokenError(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST, listener);
                    return;
                }
            } else {
                callbackTokenError(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED, listener);
                return;
            }
        } else {
            callbackTokenError(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND, listener);
        }
    }

    /**
     * Queues the error with an empty token string on TaskExecutor; with a null listener nothing is
     * queued.
     */
    private void callbackTokenError(final ErrorConst error, final DeviceTokenListener deviceTokenListener) {
        if (deviceTokenListener != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (deviceTokenListener != null) {
                        deviceTokenListener.onDeviceTokenGet(error, "");
                    }

                }
            });
        }
    }

    /**
     * 获取Token
     * @param token 终端用户Token
     * @param devId  设备DevId
     * @param callback  回调
     */
    public void invalidDeviceToken(String token, String devId, ErrorCallback callback) {
        // Unlike getDeviceToken, devId is neither checked nor looked up here; it goes to the cloud
        // call as given.
        if (!isModuleStarted()) {
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }

        if (!isAppCredentialSet()) {
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_USDK_APPID_APPKEY_NULL);
            return;
        }

        if (token != null && !token.equals("")) {
            DeviceCloudApi.getInstance().requestInvalidDeviceToken(ServiceConfig.getInstance().getContext(),
                    token, devId, callback);
        } else {
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
            return;
        }
    }


    /**
     * 获取Token信息列表
     * @param token 终端用户Token
     * @param listener  DeviceTokenInfoListener监听
     */
    public void getDeviceTokenInfo(String token, DeviceTokenInfoListener listener) {
        // Uses the same module and credential checks as the other token calls; the list request
        // needs only the user token.
        if (!isModuleStarted()) {
            callbackTokenInfoError(ErrorConst.ERR_MODULE_UNSTARTED, listener);
            return;
        }

        if (!isAppCredentialSet()) {
            callbackTokenInfoError(ErrorConst.ERR_USDK_APPID_APPKEY_NULL, listener);
            return;
        }

        if (token != null && !token.equals("")) {
            DeviceCloudApi.getInstance().requestDeviceTokenInfoList(ServiceConfig.getInstance().getContext(),
                    token, listener);
        } else {
            callbackTokenInfoError(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST, listener);
            return;
        }
    }

    /**
     * Error results carry a null list and are queued on TaskExecutor; a null listener gets
     * nothing.
     */
    private void callbackTokenInfoError(final ErrorConst error, final DeviceTokenInfoListener deviceTokenInfoListener) {
        if (deviceTokenInfoListener != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (deviceTokenInfoListener != null) {
                        deviceTokenInfoListener.onDeviceTokenInfoList(error, null);
                    }

                }
            });
        }
    }

    /**
     * Hook called by addSubDevices with only the sub-device ids that have no registered object.
     * The base version only logs, so those sub-devices stay unregistered unless a subclass
     * registers them.
     */
    protected void handleSubdeviceAdd(String devId, List<Integer> subdeviceList){
        uSDKLogger.d("Module <%s> handSubdeviceAdd %s-%s", getModuleName(), devId, subdeviceList);
    }

    /**
     * The base version only logs; subclasses override it to handle removed sub-devices.
     */
    protected void handleSubdeviceDel(String devId, List<Integer> subdeviceList){
        uSDKLogger.d("Module <%s> handSubdeviceDel %s-%s", getModuleName(), devId, subdeviceList);
    }

    /**
     * 获取注册过的device
     *
     * @param devId 设备id
     * @return device id 对应的实例
     */
    public AbsControlDevice getDevice(String devId) {
        // A null id returns null without reaching the map.
        return devId == null ? null : devices.get(devId);
    }

    /**
     * 获取注册过的deviceIds
     *
     * @return 设备列表
     */
    public List<String> getDeviceIds() {
        // Returns a new list of the current ids; changing that list does not affect the registry.
        return new ArrayList<String>(devices.keySet());
    }


    /**
     * 发送getAllProperty给设备
     *
     * @param device 被操作的设备
     */
    public void getAllProperty(final AbsControlDevice device) {
        // Sends the getAllProperty operation with no arguments and a 15-second timeout through the
        // device. The device must be non-null, since its id is logged first.
        uSDKLogger.d("getAllProperty exec device = %s, module = %s", device.getDevId(), getModuleName());
        device.doSendCommand("getAllProperty", new ArrayList<DeviceArgument>(), 15,
                Trace.createDITrace(), "getAllProperty", new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        uSDKLogger.d("DeviceOperResp getAllProperty: onSuccess ");
                    }

                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        uSDKLogger.d("DeviceOperResp getAllProperty: onFailure %s ", uSDKError);
                        // Keeps the current status but records the failure code as its error
                        // number.
                        device.setStatus(device.getStatus(), uSDKError.getCode());
                    }
                });

    }


    /**
     * Starts the timer only for a registered device that needs properties; the state handler calls
     * this when a device becomes CONNECTED.
     */
    protected void pingDeviceById(String devId) {
        AbsControlDevice device = getDevice(devId);
        if (device != null && device.isNeedProperty()) {
            pingDevice(device);
        }
    }

    /**
     * Starts the device's own timer; a null device is ignored.
     */
    public void pingDevice(AbsControlDevice device) {
        if (device != null) {
            device.startTimer();
        }
    }

    /**
     * 发送getAllAlarm给设备
     *
     * @param device 被操作的设备
     */
    public void getAllAlarm(final AbsControlDevice device) {
        // Sent with a null callback, so the result of the command is not reported here.
        if (device != null) {
            device.doSendCommand("getAllAlarm", new ArrayList<DeviceArgument>(), 15, Trace
                    .createDITrace(), "getAllAlarm", null);
        }
    }

    /**
     * 对比缓存中属性是否变化,并更新缓存
     *
     * @param oldAttrMap 缓存的属性
     * @param tmpAttrs 上报的属性
     * @param updateMap 收集发生变化的属性
     * @param isSubDevice 是否为子设备，子设备忽略subDeviceList属性
     * @return true表示有变化
     */
    private boolean compareAttributes(Map<String, DeviceAttribute> oldAttrMap, List<DeviceAttribute> tmpAttrs,
                                      Map<String, DeviceAttribute> updateMap, boolean isSubDevice) {
        boolean isChange = false;
        DeviceAttribute nAttr, old = null;
        // A null report returns false and changes nothing; null entries and entries without a name
        // are logged and skipped.
        if (tmpAttrs != null) {
            for (DeviceAttribute tmpAttr : tmpAttrs) {
                nAttr = tmpAttr;
                if (nAttr == null || nAttr.getName() == null) {
                    uSDKLogger.w("compareAttrMap error nAttr = %s", nAttr);
                } else {
                    //去除subDeviceList属性
                    if (isSubDevice && nAttr.getName().equalsIgnoreCase("subDeviceList")) {
                        continue;
                    }

                    // Each reported attribute is copied into a new object, so a newly cached entry
                    // is never the caller's object.
                    DeviceAttribute nAttrTemp = new DeviceAttribute(nAttr.getName(), nAttr.getValue());
                    old = oldAttrMap.get(nAttrTemp.getName());
                    // A name that is not yet cached counts as a change and is stored as a new
                    // entry.
                    if (old == null) {
                        isChange = true;
                        oldAttrMap.put(nAttrTemp.getName(), nAttrTemp);
                        updateMap.put(nAttrTemp.getName(), nAttrTemp);
                    } else {
                        // A cached attribute is updated in place; a cached null value is also
                        // compared.
                        if (old.getValue() == null ? nAttrTemp.getValue() != null
                                : !old.getValue().equals(nAttrTemp.getValue())) {
                            isChange = true;
                            updateMap.put(nAttrTemp.getName(), nAttrTemp);
                            // The cached object keeps its identity and only its value changes, so
                            // anything holding it sees the new value; updateMap gets the fresh
                            // copy instead.
                            old.setValue(nAttrTemp.getValue());
                        }
                    }

                }
            }
        }
        return isChange;

    }

    /**
     * Queues the error on TaskExecutor; a null callback is logged and dropped.
     */
    protected void callbackWithError(final ErrorConst error, final ResourceCallback callback) {
        if (callback == null) {
            uSDKLogger.w("callbackWithError callback is null,so give up callback");
            return;
        }
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(error);
            }
        });
    }

    /**
     * Blocks the calling thread for up to timeout seconds. The result starts as the timeout error
     * and is replaced when the response arrives; the one-element array lets the lambda write it.
     * If the wait is interrupted, the interrupt flag is set again and whatever result is held at
     * that moment is returned.
     */
    private uSDKError sendSyncRequest(BasicReq req, int timeout) {
        final uSDKError[] ret = new uSDKError[1];
        ret[0] = ErrorConst.ERR_USDK_TIMEOUT.toError();
        final CountDownLatch signal = new CountDownLatch(1);
        RequestSubmitter.getInstance().send(req, timeout, resp -> {
            ret[0] = RespConverter.toError(resp);
            signal.countDown();
        });
        try {
            // The await result is only logged. When it is false, the value returned is whatever
            // ret holds, normally the preset timeout error.
            boolean isReachedZero = signal.await(timeout, TimeUnit.SECONDS);
            uSDKLogger.d("syncSendReq await count reached zero ? %s", isReachedZero);
        } catch (InterruptedException e) {
            uSDKLogger.e("get excp %s !", e);
            Thread.currentThread().interrupt();
        }
        return ret[0];
    }

    /**
     * A null device fails at once with not-found. Otherwise the work moves to AsyncExecutor,
     * because doDisconnect blocks for up to five seconds.
     */
    protected void disconnectDevice(final AbsControlDevice device, final BasicReq req, ErrorCallback callback) {
        if (device == null) {
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }
        AsyncExecutor.executeRunnable(() -> doDisconnect(device, callback, req));
    }

    private void doDisconnect(AbsControlDevice device, ErrorCallback callback, BasicReq req) {
        // The device lock is held for the whole exchange, so connect, disconnect and the
        // notifier's connected checks cannot interleave for this device; notifier events for it
        // wait until the exchange ends.
        synchronized (device.getLock()) {
            // Disconnecting a device that is already disconnected reports OK without sending
            // anything.
            if (!device.isConnected()) {
                uSDKLogger.d("disconnect disconnected device id : %s, return ok", device.getDevId());
                CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }

            uSDKLogger.d("do disconnect begin device id:%s-request:%s", device.getDevId(), "" + req);
            // The device receives the callback before the request is sent; the same callback is
            // then also given the request result below.
            device.disconnect(callback);
            uSDKError error = sendSyncRequest(req, 5);

            uSDKLogger.d("do disconnect end device id:%s-result:%s", device.getDevId(), error.getCode());

            CallbackUtils.simpleCallback(callback, ErrorConst.getErrorConstById(error.getCode()));
            // Only a zero result code clears the connected flag and sets UNCONNECT; on failure the
            // device stays connected.
            if (error.getCode() == 0) {
                device.setConnected(false);
                device.setStatus(DeviceStatus.STATUS_UNCONNECT, 0);
            }
        }
    }


    protected void connectDevice(final AbsControlDevice device, final BasicReq req, ErrorCallback callback) {
        if (device == null) {
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        // As with disconnect, the blocking exchange runs on AsyncExecutor instead of the caller's
        // thread.
        AsyncExecutor.executeRunnable(() -> doConnect(device, callback, req));
    }

    private void doConnect(AbsControlDevice device, ErrorCallback callback, BasicReq req) {
        synchronized (device.getLock()) {
            // Connecting a device that is already connected reports OK without sending anything.
            if (device.isConnected()) {
                uSDKLogger.d("connect connected device id : %s, return ok", device.getDevId());
                CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }

            device.connect(callback);

            uSDKLogger.d("do connect begin device id:%s-request:%s", device.getDevId(), "" + req);

            uSDKError error = sendSyncRequest(req, 5);

            uSDKLogger.d("do connect end device id:%s-result:%s", device.getDevId(), error.getCode());

            CallbackUtils.simpleCallback(callback, ErrorConst.getErrorConstById(error.getCode()));
            // Only a zero code sets the connected flag, and the notifier handlers require that
            // flag before they accept most events for the device.
            if (error.getCode() == 0) {
                device.setConnected(true);
            }
        }
    }

    /**
     * Factory hook that lets a subclass supply its own request type; readDeviceAttribute fills in
     * the common fields.
     */
    protected DeviceAttrReadReq createAttrReadReq() {
        return new DeviceAttrReadReq();
    }

    /**
     * Checks run in this order: module started, device registered, trace present when trace nodes
     * are enabled, then checkDeviceState. Each failure goes to the callback, and failures found
     * after the recorder is created are also reported to it. The nativeSender argument, not the
     * field, goes into the request.
     */
    protected void readDeviceAttribute(NativeSender nativeSender, String devId, String subMainDevId, List<Integer> deviceIds,
                                       String attrName, int timeout, Trace diTrace, final ICallback<String> callback) {
        if (!isModuleStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        final AbsControlDevice device = devices.get(devId);
        if (device == null) {
            uSDKLogger.e("readDeviceAttribute device not found in deviceMap ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        if (TraceManager.getInstance().isNodeEnabled() && (diTrace == null || TextUtils.isEmpty(diTrace.getTraceId()))) {
            uSDKLogger.e("enable ditrace,but ditrace is null or traceId is null");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // The recorder is created before the state check, so a device-state failure is also
        // reported as an opack result.
        final OpackTraceRecorder opAck = new OpackTraceRecorder(diTrace, "read", device, System.currentTimeMillis());

        opAck.putExtra("name", attrName);

        final DeviceAttrReadReq attrReadReq = createAttrReadReq();

        // Any exception while the request is built is reported as an invalid parameter.
        try {
            // 检查设备当前是否可控制
            uSDKError error = checkDeviceState(device);
            if (!error.isSame(ErrorConst.RET_USDK_OK)) {
                opAck.reportOpack(error);
                CallbackUtils.failureCallback(callback, error);
                return;
            }

            attrReadReq.setModule(getModuleName());
            attrReadReq.setDevId(devId);
            attrReadReq.setParentDevId(subMainDevId);
            attrReadReq.setSubdeviceList(deviceIds);
            attrReadReq.setName(attrName);
            attrReadReq.setTimeout(timeout);
            attrReadReq.setTraceId(diTrace == null ? null : diTrace.getTraceId());
            attrReadReq.setNativeSender(nativeSender);
        } catch (Exception e) {
            uSDKLogger.e("tryReadDeviceAttr Error = %s", e.getMessage());
            opAck.reportOpack(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // Channel health is taken just before sending and released in the response callback, which
        // gives the channel's own view of the exchange.
        final AbsControlDevice.ChannelHealth channelHealth = device.createChannelHealth(timeout);
        RequestSubmitter.getInstance().send(attrReadReq, timeout, resp1 -> {
            uSDKError channelError = channelHealth.release();
            DeviceAttrReadResp resp = (DeviceAttrReadResp) resp1;
            uSDKError error = RespConverter.toError(resp1);
            // A timeout, or the subclass's unknown error code, is replaced by the channel-health
            // error when that error is not OK. Example: with the base unknown code -1, a response
            // of -1 while the channel reports a fault yields the channel's error.
            if ((error.isSame(ErrorConst.ERR_USDK_TIMEOUT) || error.getCode() == getUnknownErrorCode())
                    && !channelError.isSame(ErrorConst.RET_USDK_OK)) {
                error = channelError;
            }
            // A trace node is added only when a trace exists and the response carries both a
            // status code and a span.
            addTraceNode(diTrace, "read", device, resp.getCode(), resp.getSpan(), resp.getBoardSpan());
            opAck.reportOpack(error);
            if (error.isSame(ErrorConst.RET_USDK_OK)) {
                // On success the callback receives the value string from the response.
                CallbackUtils.successCallback(callback, resp.getValue());
            } else {
                CallbackUtils.failureCallback(callback, error);
            }
        });
    }

    protected DeviceAttrWriteReq createAttrWriteReq() {
        return new DeviceAttrWriteReq();
    }

    /**
     * Builds one opack node holding span, system, protocol name, board span and network type. A
     * null trace, or an empty status code or span, adds nothing.
     */
    private void addTraceNode(Trace trace, String name, AbsControlDevice device, String statusCode, String span, int boardSpan) {
        if (trace == null || TextUtils.isEmpty(statusCode) || TextUtils.isEmpty(span)) return;
        DITraceNode node = new DITraceNode("opack", name, device.getDevId(), statusCode, VersionInfo.getInstance().getTypeVersion());
        node.add("span", span);
        node.add("sys", TraceSystem.MODULE.name());
        node.add("prot", getProtocolName(device));
        node.add("bspan", String.valueOf(boardSpan));
        node.add("ntype", getNetworkType());
        trace.addDITraceNode(node);
    }

    /**
     * Follows the same checks and flow as readDeviceAttribute; the value is also recorded on the
     * opack recorder and sent in the request.
     */
    protected void writeDeviceAttribute(NativeSender nativeSender, String devId, String subMainDevId, List<Integer> deviceIds,
                                        String attrName, String value, int timeout, Trace diTrace, final ICallback<Void> callback) {
        if (!isModuleStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        final AbsControlDevice device = devices.get(devId);
        if (device == null) {
            uSDKLogger.e("writeDeviceAttribute device not found in deviceMap ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        if (TraceManager.getInstance().isNodeEnabled() && (diTrace == null || TextUtils.isEmpty(diTrace.getTraceId()))) {
            uSDKLogger.e("enable ditrace,but ditrace is null or traceId is null");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        final OpackTraceRecorder opAck = new OpackTraceRecorder(diTrace, "write", device);

        opAck.putExtra("name", attrName);
        opAck.putExtra("value", value);

        final DeviceAttrWriteReq attrWriteReq = createAttrWriteReq();

        try {
            // 检查设备当前是否可控制
            uSDKError error = checkDeviceState(device);
            if (!error.isSame(ErrorConst.RET_USDK_OK)) {
                opAck.reportOpack(error);
                CallbackUtils.failureCallback(callback, error);
                return;
            }

            attrWriteReq.setModule(getModuleName());
            attrWriteReq.setDevId(devId);
            attrWriteReq.setParentDevId(subMainDevId);
            attrWriteReq.setSubdeviceList(deviceIds);
            attrWriteReq.setName(attrName);
            attrWriteReq.setValue(value);
            attrWriteReq.setTimeout(timeout);
            attrWriteReq.setTraceId(diTrace == null ? null : diTrace.getTraceId());
            attrWriteReq.setNativeSender(nativeSender);
        } catch (Exception e) {
            uSDKLogger.e("writeDeviceAttribute Error = %s", e.getMessage());
            opAck.reportOpack(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        final AbsControlDevice.ChannelHealth channelHealth = device.createChannelHealth(timeout);
        RequestSubmitter.getInstance().send(attrWriteReq, timeout, resp1 -> {
            uSDKError channelError = channelHealth.release();
            DeviceAttrWriteResp resp = (DeviceAttrWriteResp) resp1;
            uSDKError error = RespConverter.toError(resp1);
            // An invalid-command error carries the device's reason as its failure reason. This is
            // set before the error may be swapped for the channel error.
            if (error.isSame(ErrorConst.ERR_USDK_INVALID_COMMAND)) {
                error.setFailureReason(String.valueOf(resp.getReason()));
            }

            if ((error.isSame(ErrorConst.ERR_USDK_TIMEOUT) || error.getCode() == getUnknownErrorCode())
                    && !channelError.isSame(ErrorConst.RET_USDK_OK)) {
                error = channelError;
            }

            addTraceNode(diTrace, "write", device, resp.getCode(), resp.getSpan(), resp.getBoardSpan());

            opAck.reportOpack(error);

            if (error.isSame(ErrorConst.RET_USDK_OK)) {
                CallbackUtils.successCallback(callback, null);
            } else {
                CallbackUtils.failureCallback(callback, error);
            }
        });
    }

    protected DeviceOperReq createDeviceOperReq() {
        return new DeviceOperReq();
    }

    /**
     * Unlike the read and write paths, this needs the connected flag as well as READY or CONNECTED
     * status. It only logs a missing trace, rejects a null sender, and skips channel health and
     * opack reporting.
     */
    public void getNetworkQuality(final NativeSender nativeSender, final String devId, final int timeout, final Trace diTrace, final ICallback<NetworkQualityInfo> callback) {
        if (!isModuleStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        final AbsControlDevice device = devices.get(devId);
        if (device == null) {
            uSDKLogger.e("getNetworkQuality device not found in deviceMap ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        if (!device.isConnected()) {
            uSDKLogger.d("getNetworkQuality device not connected");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT.toError());
            return;
        }

        if ((device.getStatus() != DeviceStatus.STATUS_READY) && (device.getStatus() != DeviceStatus.STATUS_CONNECTED)) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        if (TraceManager.getInstance().isNodeEnabled() && (diTrace == null || TextUtils.isEmpty(diTrace.getTraceId()))) {
            uSDKLogger.d("enable ditrace,but ditrace is null or traceId is null");
        }

        if (nativeSender == null) {
            uSDKLogger.e("getNetworkQuality with null sender");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        //发送协议报文
        NetworkQualityReq request = new NetworkQualityReq();

        request.setTimeout(timeout);

        // A missing trace sends an empty trace id here, where the other requests send null.
        request.setTraceId(diTrace == null ? "" : diTrace.getTraceId());
        request.setNativeSender(nativeSender);
        request.setDevId(devId);
        // The module is "local" whatever getModuleName returns.
        request.setModule("local");

        RequestSubmitter.getInstance().send(request, timeout, resp1 -> {
            NetworkQualityResp resp = (NetworkQualityResp) resp1;

            // Any non-zero errNo fails the call; otherwise the five quality figures are copied
            // from the response.
            if (resp.getErrNo() != 0) {
                uSDKError error = RespConverter.toError(resp);
                CallbackUtils.failureCallback(callback, error);
                return;
            }

            //网络质量信息
            NetworkQualityInfo info = new NetworkQualityInfo();
            // 网络信号强度
            info.setStrength(resp.getStrength());
            // 本地丢包率
            info.setLocalPacketLossRate(resp.getLplr());
            // 本地往返时间
            info.setLocalRoundTripTime(resp.getLrtt());
            // 远端丢包率
            info.setRemotePacketLossRate(resp.getRplr());
            // 远端往返时间
            info.setRemoteRoundTripTime(resp.getRrtt());

            CallbackUtils.successCallback(callback, info);
        });
    }

    /**
     * 向设备查询状态
     *
     * @param devId 设备Id
     */
    public void getDeviceState(final NativeSender nativeSender, final String devId, final ErrorCallback callback) {
        // Needs only module start and registration; the device status is not checked. The request
        // uses the RequestSubmitter send that takes no timeout.
        if (!isModuleStarted()) {
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }

        final AbsControlDevice device = devices.get(devId);
        if (device == null) {
            uSDKLogger.e("getDeviceState device not found in deviceMap ");
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        DeviceStateReq request = new DeviceStateReq();
        try {
            request.setNativeSender(nativeSender);
            request.setDevId(devId);
            request.setModule(getModuleName());
        } catch (Exception e) {
            uSDKLogger.e("getDeviceState Error = %s", e.getMessage());
            CallbackUtils.simpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }

        // The response is logged and its result is passed to the callback.
        RequestSubmitter.getInstance().send(request, resp -> {
            uSDKLogger.d("getDeviceState ret %d", resp.getErrNo());
            uSDKError error = RespConverter.toError(resp);
            CallbackUtils.simpleCallback(callback, ErrorConst.getErrorConstById(error.getCode()));
        });
    }

    /**
     * 检查设备是否可以控制
     *
     * @param controlDevice 待检查的设备
     * @return 可控制时返回RET_USDK_OK对应的错误对象
     */
    protected uSDKError checkDeviceState(AbsControlDevice controlDevice) {
        uSDKError error;
        // Checks run in this order: a null device gives an internal error, no network gives
        // network-none, a status other than READY or CONNECTED gives not-connected, and otherwise
        // the result is OK. Because the network is checked first, a phone without network reports
        // network-none even for a disconnected device.
        if (null == controlDevice) {
            error = ErrorConst.ERR_INTERNAL.toError();
        } else if (!NetworkMonitor.getInstance().isNetworkAvailable(ServiceConfig.getInstance().getContext())) {
            error = ErrorConst.ERR_USDK_NETWORK_IS_NONE.toError();
        } else {
            boolean isReady = (DeviceStatus.STATUS_READY == controlDevice.getStatus())
                    || (DeviceStatus.STATUS_CONNECTED == controlDevice.getStatus());
            if (!isReady) {
                error = ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError();
            } else {
                error = ErrorConst.RET_USDK_OK.toError();
            }
        }
        return error;
    }


    /**
     * Follows the same flow as writeDeviceAttribute. A null args list is rejected before the trace
     * check, and a blank bName is replaced by "op" for both the recorder and the trace node.
     */
    public void execDeviceOperation(final NativeSender nativeSender, final String devId, final String subMainDevId, final List<Integer> deviceIds,
                                    final String op, final List<DeviceArgument> args, final int timeout, final Trace diTrace, final String bName,
                                    final ICallback<Void> callback) {
        if (!isModuleStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        final AbsControlDevice device = devices.get(devId);
        if (device == null) {
            uSDKLogger.e("execDeviceOperation device not found in deviceMap ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        if (args == null) {
            uSDKLogger.e("execDeviceOperation args is null ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (TraceManager.getInstance().isNodeEnabled() && (diTrace == null || TextUtils.isEmpty(diTrace.getTraceId()))) {
            uSDKLogger.e("enable ditrace,but ditrace is null or traceId is null");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        final OpackTraceRecorder opAck = new OpackTraceRecorder(diTrace, StringUtil.isNullOrBlank(bName) ? "op" : bName, device);

        opAck.putExtra("name", op);

        final DeviceOperReq attrOpReq = createDeviceOperReq();

        try {
            // 检查设备当前是否可控制
            uSDKError error = checkDeviceState(device);
            if (!error.isSame(ErrorConst.RET_USDK_OK)) {
                opAck.reportOpack(error);
                CallbackUtils.failureCallback(callback, error);
                return;
            }

            attrOpReq.setModule(getModuleName());
            attrOpReq.setDevId(devId);
            attrOpReq.setParentDevId(subMainDevId);
            attrOpReq.setSubdeviceList(deviceIds);
            attrOpReq.setOp(op);
            // Arguments are converted one by one to OperArgs in list order; an empty list sends an
            // operation with no arguments.
            List<OperArgs> arguments = new ArrayList<>(args.size());
            for (DeviceArgument argument : args) {
                arguments.add(new OperArgs(argument.getName(), argument.getValue()));
            }
            attrOpReq.setArgs(arguments);
            attrOpReq.setTimeout(timeout);
            attrOpReq.setTraceId(diTrace == null ? null : diTrace.getTraceId());
            attrOpReq.setNativeSender(nativeSender);
        } catch (Exception e) {
            uSDKLogger.e("execDeviceOperation Error = %s", e.getMessage());
            opAck.reportOpack(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        final AbsControlDevice.ChannelHealth channelHealth = device.createChannelHealth(timeout);
        RequestSubmitter.getInstance().send(attrOpReq, timeout, resp1 -> {
            uSDKError channelError = channelHealth.release();
            DeviceOperResp resp = (DeviceOperResp) resp1;
            uSDKError error = RespConverter.toError(resp1);
            if (error.isSame(ErrorConst.ERR_USDK_INVALID_COMMAND)) {
                error.setFailureReason(String.valueOf(resp.getReason()));
            }

            if ((error.isSame(ErrorConst.ERR_USDK_TIMEOUT) || error.getCode() == getUnknownErrorCode())
                    && !channelError.isSame(ErrorConst.RET_USDK_OK)) {
                error = channelError;
            }

            addTraceNode(diTrace, StringUtil.isNullOrBlank(bName) ? "op" : bName, device, resp.getCode(), resp.getSpan(), resp.getBoardSpan());

            opAck.reportOpack(error);

            if (error.isSame(ErrorConst.RET_USDK_OK)) {
                CallbackUtils.successCallback(callback, null);
            } else {
                CallbackUtils.failureCallback(callback, error);
            }
        });
    }

    /**
     * Both the app id and the app key must be non-empty.
     */
    private boolean isAppCredentialSet() {
        if (!TextUtils.isEmpty(ServiceConfig.getInstance().getAppId()) &&
                !TextUtils.isEmpty(ServiceConfig.getInstance().getAppKey())) {
            return true;
        }
        return false;
    }

    /**
     * Base channel type 0, which getProtocolName maps to "local"; subclasses override it.
     */
    public int getChannelType() {
        return 0;
    }

    /**
     * Error code treated like a timeout when deciding whether to use the channel-health error; it
     * is -1 unless a subclass overrides it.
     */
    protected int getUnknownErrorCode() {
        return -1;
    }

    public String getProtocolName(AbsControlDevice device) {
        // Channel 1 gives mqtt. Channel 2 gives coap for standard-protocol devices and uwt
        // otherwise. Any other channel gives local.
        return 1 == getChannelType() ? "mqtt" :
                2 == getChannelType() ?
                        ((device.getProtocolType() == ProtocolType.APP_PROT_STD) ?
                                "coap" : "uwt") :
                        "local";
    }

    public String getOpListTag() {
        return "OPLST";
    }

    public String getAckListTag() {
        return "ACKLST";
    }

    /**
     * 获取网络类型
     *
     * @return 网络类型对应的上报值
     */
    public String getNetworkType() {
        Context context = ServiceConfig.getInstance().getContext();
        // Maps the active network type code to a report value: 0 or 4 give "2", 1 or 9 give "1", 7
        // gives "3", and any other code keeps the default "0".
        int type = NetworkUtils.getActiveNetworkType(context);
        String t = "0";
        switch (type) {
            case 0:
            case 4:
                t = "2";
                break;
            case 1:
            case 9:
                t = "1";
                break;
            case 7:
                t = "3";
                break;
            default:
                break;
        }
        return t;
    }

    public abstract void queryNetworkQuality(String devId, int timeout, Trace diTrace, ICallback<NetworkQualityInfo> callback);

    protected abstract void queryDeviceState(String devId, ErrorCallback callback);

    public abstract void getDeviceBindInfo(String deviceId, String func, int icmp, String value, String msg
            , DeviceType deviceType, boolean isControl, TraceNode traceNode, DeviceBindInfoListener listener);

    protected abstract void queryAttribute(String devId, String parentDevId, List<Integer> subdeviceList, String deviceAttType
            , int timeout, Trace diTrace, ICallback<String> callback);

    protected abstract void setAttribute(String devId, String parentDevId, List<Integer> subdeviceList, String deviceAttType
            , String value, int timeout, Trace diTrace, ICallback<Void> callback);

    protected abstract void invokeOperation(String devId, String parentDevId, List<Integer> subdeviceList, String operType,
                                                final List<DeviceArgument> args, int timeout, Trace diTrace, String bName, final ICallback<Void> callback);

    /**
     * Checked first by the token, read, write, operation, state and network-quality calls.
     */
    protected abstract boolean isModuleStarted();

    /**
     * The name that checkModule compares with each event's module, and that is set as the module
     * of read, write, operation and state requests.
     */
    protected abstract String getModuleName();

    /**
     * Holds the sub-devices seen in recent reports and loops over them on a background task. The
     * checking flag makes addSubDevice start a loop only when none is running.
     */
    protected class OnlineChecker {
        /**
         * Ten minutes (600000 ms) without a report marks a sub-device offline.
         */
        private static final long OFFLINE_TIMEOUT = 10 * 60 * 1000L;
        /**
         * Pause of 30 seconds between passes over the sub-devices.
         */
        private static final long CHECK_INTERVAL = 30 * 1000;
        /**
         * Pause of 50 ms after each sub-device that is found still online.
         */
        private static final long CHECK_DELAY = 50;
        /**
         * Keyed by sub-device id; an entry leaves only when its device is found offline.
         */
        private ConcurrentHashMap<String, AbsControlDevice> subDevices = new ConcurrentHashMap<>();
        private AtomicBoolean checking = new AtomicBoolean(false);

        OnlineChecker() {
        }

        public void addSubDevice(AbsControlDevice subDev) {
            if (null == subDev) {
                return;
            }
            // Each report counts as a sign of life and restarts the ten-minute window.
            subDev.updateLastOnlineTime();

            // A sub-device with no cached properties, or one that does not need them, becomes
            // CONNECTED; otherwise it becomes READY. This overwrites an OFFLINE status, so a new
            // report brings an offline sub-device back.
            if(subDev.getProperties() == null || subDev.getProperties().isEmpty() || !subDev.isNeedProperty()){
                subDev.setStatus(DeviceStatus.STATUS_CONNECTED, 0);
            }else {
                subDev.setStatus(DeviceStatus.STATUS_READY, 0);
            }

            String key = subDev.getDevId();
            // A sub-device with an empty id is not polled, though its time and status are still
            // updated.
            if (!TextUtils.isEmpty(key)) {
                subDevices.put(key, subDev);
                startOnlineCheck();
            }
        }

        private void removeSubDevice(AbsControlDevice subDev) {
            String key = subDev.getDevId();
            if (!TextUtils.isEmpty(key)) {
                subDevices.remove(key);
            }
        }

        /**
         * Synchronized together with the flag, so concurrent addSubDevice calls start a single
         * loop.
         */
        private synchronized void startOnlineCheck() {
            if (!checking.get()) {
                checking.set(true);
                new AsyncExecutor<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        uSDKLogger.d("checkOnLine start");
                        checkAllSubDevices();
                        uSDKLogger.d("checkOnLine end");
                        // The flag is cleared inside the background task, after the loop has ended
                        // because a snapshot was empty.
                        checking.set(false);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // 如果期间有子设备添加，则继续启动新的检测
                        if (subDevices.size() > 0) {
                            // Covers a sub-device added after the loop's last empty snapshot but
                            // before the flag was cleared; startOnlineCheck skipped that addition
                            // because the flag was still set.
                            startOnlineCheck();
                        }
                    }
                }.execute();
            }
        }

        private void checkAllSubDevices() {
            // Loops until a snapshot is empty, and devices added meanwhile join at the next pass.
            // A pass with n sub-devices still online takes about n times 50 ms plus the 30-second
            // pause.
            while (true) {
                uSDKLogger.d("checkOnLine loop...");
                ArrayList<AbsControlDevice> subDeviceListTemp = new ArrayList<>(subDevices.values());
                if (subDeviceListTemp.isEmpty()) {
                    break;
                }

                for (AbsControlDevice subDevice : subDeviceListTemp) {
                    // The device's check-online flag keeps one device from being checked twice at
                    // the same time.
                    if (subDevice != null && !subDevice.isCheckOnline()) {
                        subDevice.setCheckOnline(true);
                        if (!checkSubDeviceOnline(subDevice)) {
                            subDevice.setCheckOnline(false);
                            // Offline sub-devices leave the poll set; a later report adds them
                            // back through addSubDevice.
                            removeSubDevice(subDevice);
                        } else {
                            subDevice.setCheckOnline(false);
                            try {
                                Thread.sleep(CHECK_DELAY);
                            } catch (InterruptedException e) {
                                uSDKLogger.d("checkOnLine InterruptedException");
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
                // SystemClock.sleep does not stop early on an interrupt, so the pause always lasts
                // the full interval.
                SystemClock.sleep(CHECK_INTERVAL);
            }
        }


        private boolean checkSubDeviceOnline(AbsControlDevice subDevice) {
            boolean onLine = false;
            // A sub-device that is already OFFLINE returns false without a status change, so it is
            // simply dropped from polling.
            if (subDevice.getStatus() != DeviceStatus.STATUS_OFFLINE) {
                long lastOnLineTime = subDevice.getLastOnlineTime();
                long now = System.currentTimeMillis();
                uSDKLogger.i("checkOnline <%s> <%s>,now is %d, lastOnLineTime: %d.", getClass().getName(),
                        subDevice.getDevId(), now, lastOnLineTime);
                // Example: with the last report at time t, a check at t + 599999 ms keeps the
                // sub-device online, and one at t + 600000 ms sets OFFLINE with error 0.
                if (now - lastOnLineTime >= OFFLINE_TIMEOUT) {
                    uSDKLogger.i("checkOnline OFFLINE <%s>", subDevice.getDevId());
                    subDevice.setStatus(DeviceStatus.STATUS_OFFLINE, 0);
                } else {
                    onLine = true;
                }
            }
            return onLine;
        }
    }
}
