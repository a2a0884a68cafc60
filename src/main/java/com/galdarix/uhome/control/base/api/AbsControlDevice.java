/*
 * Holds the runtime state of one controllable device (status, cached properties, alarms,
 * sub-device ids and connection flags) and leaves the actual transport to subclasses through the
 * abstract do* hooks and getControlService. Status changes go through setStatus. It stores the new
 * status, posts the change to the DeviceEventListener on TaskExecutor, and pushes it synchronously
 * into every ChannelHealth not yet released, so each one can keep the worst error seen while it
 * was open. startTimer launches a GetAllPropertyTimer that keeps asking the control service for
 * all properties until the device becomes READY or drops. stopTimer ends that timer and, once the
 * device is READY, requests its alarms. The token methods ask the control service for a token or a
 * token list, then write or read the authDeviceToken and authDeviceState properties on the device,
 * reporting either directly from the hook's callback or through TaskExecutor.
 */
package com.galdarix.uhome.control.base.api;

import android.text.TextUtils;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.ping.NetworkObserver;
import com.galdarix.library.common.ping.NetworkStatus;
import com.galdarix.library.common.ping.NetworkMonitor;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.control.base.SubDeviceIds;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.api.TraceUtil;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.utils.RetryTask;
import com.galdarix.uhome.usdk.base.service.SDKBaseService;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbsControlDevice extends BaseDeviceInfo {
    private static final long DEFAULT_TIMER_INTERVAL = 15 * 1000l;// 轮询间隔默认15s
    private static final int PHONE_OFFLINE_ERR_NO = -25014;//触发手机下线的deviceOffline错误码

    /**
     * Set once the polling timer has issued a getAllProperty request, and cleared by stopTimer. It
     * is also the monitor that keeps lockTimer's request and stopTimer's check-and-clear from
     * interleaving, so isTimerActive is true only between a poll and the next stopTimer.
     */
    private final AtomicBoolean timerLock = new AtomicBoolean();
    private ProtocolType protocolType;//协议类型
    private Map<String, DeviceAttribute> properties; //设备属性
    private AtomicBoolean gettingProperty;//设备属性是否正在获取
    /**
     * Stays null until addSubDevice adds the first id, so getSubDeviceIds returns null for a
     * device with no known children.
     */
    private List<String> subDeviceIds;//子设备ID列表
    private List<DeviceAlarm> alarms; //设备告警
    private AtomicReference<DeviceStatus> status;//设备状态
    /**
     * Keeps the errNo passed with the last OFFLINE status; any other status change resets it to 0.
     */
    private int offlineErrNo;//offline的错误码
    private AtomicBoolean needProperty; //是否需要设备属性
    private AtomicBoolean cancelGetProperty; //取消获取设备属性
    private long lastOnlineTime;   //上次在线时间
    private AtomicBoolean checkOnline;   //是否检测设备在线
    private AtomicBoolean connected;   //设备是否已连接
    private List<ChannelHealth> channelHealths; //网络通道质量监控
    private DeviceEventListener deviceListener;
    /**
     * The current polling task; startTimer replaces it, and releaseTimer sets it back to null when
     * that task reports its finish.
     */
    private GetAllPropertyTimer timer;

    /**
     * setUplusId runs before init, so at that point the atomic flags, maps and lists are still
     * null; the override below touches only protocolType before calling the base setter.
     */
    protected AbsControlDevice(String devId, String uplusId, String parentDevId) {
        super(devId, parentDevId);
        setUplusId(uplusId);
        init();
    }

    /**
     * Returns the connected flag as a shared monitor object, falling back to the device itself
     * while connected is still null, which holds until init has run in the constructor.
     */
    public Object getLock() {
        return connected == null ? this : connected;
    }

    /**
     * channelHealths and status must exist before setStatus is called below, because setStatus
     * reads the current status and walks channelHealths. properties does not exist yet, which is
     * harmless here because only an OFFLINE status clears it.
     */
    private void init() {
        channelHealths = new ArrayList<>();
        status = new AtomicReference<>();
        // status starts as null, so UNCONNECT always counts as a change. A notification is posted
        // to whatever listener is set when that task runs, and 0 is stored as offlineErrNo.
        setStatus(DeviceStatus.STATUS_UNCONNECT, 0);
        alarms = new ArrayList<>();
        properties = new ConcurrentHashMap<>();
        gettingProperty = new AtomicBoolean(false);
        needProperty = new AtomicBoolean(false);
        cancelGetProperty = new AtomicBoolean(false);
        connected = new AtomicBoolean(false);
        lastOnlineTime = System.currentTimeMillis();
        checkOnline = new AtomicBoolean(false);
    }

    /**
     * Acts only on ids that SubDeviceIds accepts as uplus devices. The device registers itself
     * with its parent if the control service already knows the parent. A device whose own id is
     * not a sub-device id adopts every known id that SubDeviceIds reports as its child. Whichever
     * of parent and child is attached second links the pair; each call appends again, since
     * addSubDevice has no duplicate check.
     */
    protected void attachSubDevices() {
        if (SubDeviceIds.isUplusDevice(getUplusId())) {
            String pdevId = getParentDevId();
            String cdevid = getDevId();
            if (!TextUtils.isEmpty(pdevId)) {
                AbsControlDevice pdev = getControlService().getDevice(pdevId);
                if (pdev != null) pdev.addSubDevice(cdevid);
            }

            if (!SubDeviceIds.isSubdeviceId(cdevid)) {
                for (String subid : getControlService().getDeviceIds()) {
                    if (SubDeviceIds.isParentOf(cdevid, subid)) addSubDevice(subid);
                }
            }
        }
    }

    @Override
    public void setUplusId(final String uplusId) {
        // protocolType is set by whichever callback runs, falling back to APP_PROT_SIXID on
        // failure; until a callback runs, getProtocolType returns null.
        SDKBaseService.getInstance().getProtocolType(uplusId, new ICallback() {
            @Override
            public void onSuccess(Object o) {
                AbsControlDevice.this.protocolType = (ProtocolType) o;
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.e("getProtocolType uplusId <%s> failed!!", uplusId);
                AbsControlDevice.this.protocolType = ProtocolType.APP_PROT_SIXID;
            }
        });
        super.setUplusId(uplusId);
    }

    public int getOfflineErrNo() {
        return offlineErrNo;
    }

    /*轮询获取设备状态*/
    class GetAllPropertyTimer extends RetryTask.Task<Void> {
        final AbsControlDevice owner;
        /**
         * Set by finish and reset by start; stopTimer reads it to tell a timer ended through
         * finish from one still running.
         */
        AtomicBoolean finished = new AtomicBoolean();
        ErrorCallback callback;
        AbsControlDevice device = AbsControlDevice.this;

        /**
         * Hands RetryTask.Task the maxDeadline from RetryTask and the interval chosen by
         * startTimer.
         */
        GetAllPropertyTimer(long delay) {
            super(RetryTask.maxDeadline(), delay);
            this.owner = AbsControlDevice.this;
        }

        @Override
        public void start() {
            if (device != null) {
                finished.set(false);
                super.start();
            }
        }

        /**
         * True when the device is not flagged connected or its status is UNCONNECT, OFFLINE or
         * CONNECTING; in those cases the task ends instead of polling again.
         */
        boolean shouldSkipRetry() {
            return !device.isConnected()
                    || device.getStatus() == DeviceStatus.STATUS_UNCONNECT
                    || device.getStatus() == DeviceStatus.STATUS_OFFLINE
                    || device.getStatus() == DeviceStatus.STATUS_CONNECTING;
        }

        boolean isDeviceReady() {
            if (device.getStatus() == DeviceStatus.STATUS_READY) {
                uSDKLogger.d("DeviceOperResp getAllProperty exit,device already STATUS_READY");
                return true;
            }

            return false;
        }

        public boolean isFinished() {
            return finished.get();
        }

        /**
         * Each retry ends the task when shouldSkipRetry or isDeviceReady holds. Otherwise it
         * requests all properties through lockTimer, which also marks the timer locked, and
         * schedules another retry. Example: a device that is connected and in CONNECTED status is
         * polled on every retry until its status turns READY, and the next retry then finishes.
         */
        @Override
        public void doRetry(long remain) {
            //如果断开或离线，提交成功结束这个任务
            if (shouldSkipRetry()) {
                finish();
                return;
            }
            //如果中途连上，则直接成功结束这个任务
            if (isDeviceReady()) {
                finish();
                return;
            }
            owner.lockTimer();
            retryLater();
        }

        @Override
        public void finish() {
            finished.set(true);
            super.finish();
        }

        /**
         * Hands the result's ErrorConst, or null when there is no result, to the callback;
         * startTimer sets that callback to releaseTimer, which clears the device's timer field.
         */
        @Override
        public void onFinished(CommonResult<Void> result) {
            uSDKLogger.d("RetryGetAllProperty with device<%s> finish", device == null ? "" : device.getDevId());
            if (callback != null) {
                callback.onCallback(result == null ? null : result.getErrorConst());
            }
        }

        void setCallback(ErrorCallback callback) {
            this.callback = callback;
        }

        void finishIfReady() {
            if (isRunning() && isDeviceReady()) {
                finish();
            }
        }

        /**
         * finish runs before cancel so the finished flag is already set when the task is
         * cancelled.
         */
        void cancelIfDisconnected() {
            //如果断开或离线，提交成功结束这个任务
            if (isRunning() && shouldSkipRetry()) {
                finish();
                cancel();
            }
        }
    }

    /**
     * Tracks channel quality from createChannelHealth until release and keeps the most severe
     * problem seen: network switch, network loss, phone offline or device offline. The device
     * pushes status changes in through checkDeviceStatus, and the NetworkMonitor listener pushes
     * network changes.
     */
    public class ChannelHealth {
        private String networkName;
        private uSDKError error;
        private NetworkObserver networkListener;

        /**
         * Starts at RET_USDK_OK and registers the listener before checking availability, so a loss
         * right after the check is still caught; no network at construction raises the error to
         * NETWORK_IS_NONE.
         */
        public ChannelHealth(int timeout) {
            setError(ErrorConst.RET_USDK_OK);
            registerNetworkListener();
            if (!NetworkMonitor.getInstance().isNetworkAvailable(ServiceConfig.getInstance().getContext())) {
                setError(ErrorConst.ERR_USDK_NETWORK_IS_NONE);
            }
        }

        /**
         * CONNECTED and READY leave the error as it is. Any other status, including CONNECTING and
         * UNCONNECT, records PHONE_IS_OFFLINE when errNo is -25014 and DEVICE_IS_OFFLINE
         * otherwise, subject to setError's ranking.
         */
        private void checkDeviceStatus(DeviceStatus status, int errNo) {
            if (status == DeviceStatus.STATUS_CONNECTED || status == DeviceStatus.STATUS_READY) {
                return;
            }
            if (errNo == PHONE_OFFLINE_ERR_NO) {
                setError(ErrorConst.ERR_USDK_PHONE_IS_OFFLINE);
            } else {
                setError(ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE);
            }
        }

        /**
         * Stops listening, leaves the device's list so later status changes no longer reach it,
         * and returns the highest-ranked error recorded; RET_USDK_OK means no ranked problem was
         * seen while it was open.
         */
        public uSDKError release() {
            unregisterNetworkListener();
            removeChannelHealth(this);
            uSDKLogger.d("ChannelHealth<%s> free with %s", getDevId(), error.toString(), new Object[0]);
            return error;
        }

        private void unregisterNetworkListener() {
            NetworkMonitor.getInstance().unregister(ServiceConfig.getInstance().getContext(), networkListener);
        }

        /**
         * Records the network id current at creation; onNetworkChanged compares every later id
         * against this one.
         */
        private void registerNetworkListener() {
            networkName = NetworkUtils.getNetworkId(ServiceConfig.getInstance().getContext());
            networkListener = this::onNetworkChanged;
            NetworkMonitor.getInstance().register(ServiceConfig.getInstance().getContext(), networkListener);
        }

        /**
         * A disconnect records NETWORK_IS_NONE. A connected status whose network id differs from
         * the one recorded at creation records NETWORK_IS_SWITCHED. If no id was recorded, a
         * switch cannot be detected.
         */
        private void onNetworkChanged(NetworkStatus connectStatus) {
            if (!connectStatus.isConnected()) {
                setError(ErrorConst.ERR_USDK_NETWORK_IS_NONE);
            } else if (!TextUtils.isEmpty(networkName)
                    && !networkName.equals(connectStatus.getNetworkId())) {
                setError(ErrorConst.ERR_USDK_NETWORK_IS_SWITCHED);
            }
        }

        /**
         * The first call creates the error object; later calls overwrite its code and description
         * in place, and only when the new constant ranks at least as high. Example:
         * NETWORK_IS_NONE (rank 4) followed by DEVICE_IS_OFFLINE (rank 2) keeps NETWORK_IS_NONE,
         * while a later NETWORK_IS_SWITCHED (rank 5) replaces it.
         */
        private void setError(ErrorConst errorConst) {
            if (error == null) {
                error = errorConst.toError();
            }
            if (getErrorRank(error) <= getErrorRank(errorConst.toError())) {
                error.setCode(errorConst.getErrorId());
                error.setDescription(errorConst.getErrorInfo());
            }
        }

        /**
         * Unlisted errors rank 0, below RET_USDK_OK, so once a listed constant is stored an
         * unlisted one can never replace it.
         */
        private int getErrorRank(uSDKError error) {
            int rank = 0;
            if (error != null) {
                if (error.matches(ErrorConst.RET_USDK_OK)) {
                    rank = 1;
                } else if (error.matches(ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE)) {
                    rank = 2;
                } else if (error.matches(ErrorConst.ERR_USDK_PHONE_IS_OFFLINE)) {
                    rank = 3;
                } else if (error.matches(ErrorConst.ERR_USDK_NETWORK_IS_NONE)) {
                    rank = 4;
                } else if (error.matches(ErrorConst.ERR_USDK_NETWORK_IS_SWITCHED)) {
                    rank = 5;
                }
            }
            return rank;
        }
    }

    /**
     * The old timer's callback is cleared before finishing it, so its onFinished cannot call
     * releaseTimer and null the field after it already points to the new timer.
     */
    public void startTimer() {
        GetAllPropertyTimer oldTimer = timer;
        if (oldTimer != null) {
            oldTimer.setCallback(null);
            oldTimer.finish();
        }
        // 15000 ms unless a subclass overrides getTimerInterval.
        long interval = getTimerInterval();
        uSDKLogger.d("Create new timer interval: %d, tryGetAllProperty with device<%s>"
                , interval
                , getDevId());
        GetAllPropertyTimer newTimer = new GetAllPropertyTimer(interval);
        newTimer.setCallback(this::releaseTimer);
        newTimer.start();
        timer = newTimer;
    }

    private void releaseTimer(ErrorConst ret) {
        uSDKLogger.d("Release timer!");
        timer = null;
    }

    /**
     * Finishes the timer only if it is running and the device is READY, and clears the lock under
     * timerLock so this cannot interleave with a poll in lockTimer; a timer whose device is not
     * yet READY keeps running.
     */
    public void stopTimer() {
        GetAllPropertyTimer currentTimer = timer;
        if (currentTimer != null) {
            synchronized (timerLock) {
                currentTimer.finishIfReady();
                timerLock.set(false);
            }
            // Alarms are fetched only if the device reached READY and the timer was finished
            // through finish, which sets finished.
            if (currentTimer.isDeviceReady() && currentTimer.isFinished()) {
                getControlService().getAllAlarm(this);
            }
        }
    }

    public void cancelTimerIfDisconnected() {
        // The field is read once into a local, so a concurrent releaseTimer that sets it to null
        // cannot cause a null dereference here or in isTimerActive.
        GetAllPropertyTimer timer = this.timer;
        if (timer != null) {
            timer.cancelIfDisconnected();
        }
    }

    /**
     * True only while a timer object exists and that timer has issued a poll since the last
     * stopTimer.
     */
    public boolean isTimerActive() {
        GetAllPropertyTimer timer = this.timer;
        return timer != null && isTimerLocked();
    }

    public List<String> getSubDeviceIds() {
        return subDeviceIds;
    }

    /**
     * Returns a one-element list holding the sub-device number parsed from the device id, or null
     * when parseSubNo yields 0 or less.
     */
    protected List<Integer> getSubDeviceNos() {
        List<Integer> subDeviceNos = null;
        int subDeviceNo = SubDeviceIds.parseSubNo(getDevId());
        if (subDeviceNo > 0) {
            subDeviceNos = new ArrayList<>(1);
            subDeviceNos.add(subDeviceNo);
        }
        return subDeviceNos;
    }

    /**
     * When getControlService returns null the call does nothing and the callback is never invoked;
     * the same holds for authToDevice, authToDeviceInvalid and queryAuthState.
     */
    public void getDeviceNetQuality(String token, DeviceNetQualityListener callback) {
        BaseControlService controller = getControlService();
        if (controller != null) {
            controller.getDeviceNetQuality(token, getDevId(), callback);
        }
    }

    public void authToDevice(final String token, final ErrorCallback callback) {
        BaseControlService controller = getControlService();
        if (controller != null) {
            controller.getDeviceToken(token, getDevId(), (error, retToken) -> onTokenResult(callback, token, error, retToken));
        }
    }

    /**
     * On failure the token is invalidated through authToDeviceInvalid, but the callback always gets
     * DEVICE_AUTHORIZE_ERROR whatever that returns.
     */
    private void onTokenResult(final ErrorCallback callback, final String token, ErrorConst error, String retToken) {

        // A token from the service is written to the device as the authDeviceToken property with
        // timeout 15, and success is reported directly from doSetProperty's callback; a service
        // error is posted unchanged on TaskExecutor.
        if (error.equals(ErrorConst.RET_USDK_OK)) {
            Trace diTrace = Trace.createDITrace();
            doSetProperty("authDeviceToken", retToken, 15, diTrace, new ICallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    if (callback != null) {
                        callback.onCallback(ErrorConst.RET_USDK_OK);
                    }
                }

                @Override
                public void onFailure(uSDKError error) {
                    // The token passed in by the caller is the one invalidated, not the token
                    // returned by the service.
                    authToDeviceInvalid(token, res -> postAuthorizeError(callback, res));
                }
            });
        } else {
            TaskExecutor.getInstance().execute(() -> notifyCallback(callback, error));
        }

    }

    private static void notifyCallback(ErrorCallback callback, ErrorConst ret) {
        if (callback != null) {
            callback.onCallback(ret);
        }
    }

    private static void postAuthorizeError(final ErrorCallback callback, ErrorConst ret) {
        TaskExecutor.getInstance().
                execute(() -> notifyAuthorizeError(callback));
    }

    private static void notifyAuthorizeError(ErrorCallback callback) {
        if (callback != null) {
            callback.onCallback(ErrorConst.ERR_USDK_DEVICE_AUTHORIZE_ERROR);
        }
    }

    /**
     * Asks the service to invalidate the token for this device and, if that succeeds, clears the
     * device's authDeviceToken property by writing an empty string.
     */
    public void authToDeviceInvalid(String token, ErrorCallback callback) {
        BaseControlService controller = getControlService();
        if (controller != null) {
            controller.invalidDeviceToken(token, getDevId(), error -> onInvalidTokenResult(callback, error));
        }
    }

    private void onInvalidTokenResult(final ErrorCallback callback, ErrorConst ret) {

        // A failed clear on the device reports DEVICE_AUTHORIZE_ERROR directly, while a failed
        // invalidation at the service posts the service's own error on TaskExecutor.
        if (ret.equals(ErrorConst.RET_USDK_OK)) {
            Trace diTrace = Trace.createDITrace();
            doSetProperty("authDeviceToken", "", 15, diTrace, new ICallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    if (callback != null) {
                        callback.onCallback(ErrorConst.RET_USDK_OK);
                    }
                }

                @Override
                public void onFailure(uSDKError error) {
                    if (callback != null) {
                        callback.onCallback(ErrorConst.ERR_USDK_DEVICE_AUTHORIZE_ERROR);
                    }
                }
            });
        } else {
            TaskExecutor.getInstance().execute(() -> notifyError(callback, ret));
        }
    }

    private static void notifyError(ErrorCallback callback, ErrorConst ret) {
        if (callback != null) {
            callback.onCallback(ret);
        }
    }

    public void queryAuthState(String token, DeviceAuthStateListener callback) {
        BaseControlService controller = getControlService();
        if (controller != null) {
            controller.getDeviceTokenInfo(token, (error, infoArry) -> onAuthStateResult(callback, error, infoArry));
        }
    }

    /**
     * Counts the token records whose device id equals this device's id, then picks the answer from
     * that count and the current status.
     */
    private void onAuthStateResult(final DeviceAuthStateListener callback, ErrorConst ret, DeviceTokenInfo[] infoArry) {
        if (ret.equals(ErrorConst.RET_USDK_OK)) {
            int isvalid = 0;
            String retDevId;
            String devId = getDevId();
            // A null array counts as zero matches and is reported as not authorized.
            if (infoArry != null) {
                for (DeviceTokenInfo deviceTokenInfo : infoArry) {
                    retDevId = deviceTokenInfo.getDeviceId();
                    if (retDevId.equals(devId)) {
                        isvalid++;
                    }

                }
            }

            uSDKLogger.i("isvalid~~~~~~" + isvalid);
            // No matching record: not authorized, reported with the service's RET_USDK_OK as the
            // code.
            if (isvalid == 0) {
                TaskExecutor.getInstance().execute(() -> notifyAuthFailure(callback, ret));
            } else if (isvalid > 0 && (getStatus() != DeviceStatus.STATUS_CONNECTED && getStatus() != DeviceStatus.STATUS_READY)) {
                // A record matched but the device is neither CONNECTED nor READY, so the service
                // list alone reports authorized without asking the device.
                TaskExecutor.getInstance().execute(() -> notifyAuthTrue(callback, ret));
            } else if (isvalid > 0 && (getStatus() == DeviceStatus.STATUS_CONNECTED || getStatus() == DeviceStatus.STATUS_READY)) {
                // A record matched and the device is reachable, so the device's own
                // authDeviceState decides. Only the exact string True counts as authorized; any
                // other value reports false with RET_USDK_OK.
                Trace diTrace = Trace.createDITrace();
                doGetProperty("authDeviceState", 15, diTrace, new ICallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (result.equals("True")) {
                            TaskExecutor.getInstance().execute(() -> reportAuthTrue(callback));
                        } else {
                            TaskExecutor.getInstance().execute(() -> reportAuthFalse(callback));
                        }

                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        if (callback != null) {
                            callback.onGetDeviceAuthState(ErrorConst.ERR_USDK_DEVICE_AUTHORIZE_ERROR, false);
                        }
                    }
                });
            }
        } else {
            // A service error is reported as not authorized together with that error.
            TaskExecutor.getInstance().execute(() -> notifyAuthFalse(callback, ret));
        }
    }

    private static void notifyAuthFailure(DeviceAuthStateListener callback, ErrorConst retError) {
        if (callback != null) {
            callback.onGetDeviceAuthState(retError, false);
        }
    }

    private static void notifyAuthTrue(DeviceAuthStateListener callback, ErrorConst ret) {
        if (callback != null) {
            callback.onGetDeviceAuthState(ret, true);
        }
    }

    private static void reportAuthTrue(DeviceAuthStateListener callback) {
        if (callback != null) {
            callback.onGetDeviceAuthState(ErrorConst.RET_USDK_OK, true);
        }
    }

    private static void reportAuthFalse(DeviceAuthStateListener callback) {
        if (callback != null) {
            callback.onGetDeviceAuthState(ErrorConst.RET_USDK_OK, false);
        }
    }

    private static void notifyAuthFalse(DeviceAuthStateListener callback, ErrorConst ret) {
        if (callback != null) {
            callback.onGetDeviceAuthState(ret, false);
        }
    }

    // 内部方法
    private void addSubDevice(String subdevId) {
        // Created lazily; as a CopyOnWriteArrayList it can be iterated by readers of
        // getSubDeviceIds while ids are appended.
        if (subDeviceIds == null) subDeviceIds = new CopyOnWriteArrayList<>();
        subDeviceIds.add(subdevId);
    }

    public DeviceStatus getStatus() {
        return status.get();
    }

    /**
     * Locking on the AtomicReference makes the compare and set one step, so when two threads set
     * the same new status only one goes on to notify. Setting the status the device already has
     * does nothing at all, leaving offlineErrNo and properties untouched.
     */
    public void setStatus(DeviceStatus status, int errNo) {
        synchronized (this.status) {
            if (status == this.status.get()) {
                return;
            }
            this.status.set(status);
        }
        // The listener is read and called when the TaskExecutor task runs, while channel healths
        // are updated synchronously below.
        TaskExecutor.getInstance().execute(() -> notifyDeviceListener(status, errNo));
        // Example: setStatus(OFFLINE, -25014) stores -25014, empties the property cache, and makes
        // each open ChannelHealth record PHONE_IS_OFFLINE unless it already holds a network error.
        if (status == DeviceStatus.STATUS_OFFLINE) {
            offlineErrNo = errNo;
            properties.clear();
        } else {
            offlineErrNo = 0;
        }
        notifyChannelHealths(status, errNo);
    }

    private void notifyDeviceListener(DeviceStatus status, int errNo) {
        if (deviceListener != null) {
            deviceListener.onDeviceStatusChanged(status, errNo);
        }
    }

    /**
     * Synchronized on the device, like removeChannelHealth and notifyChannelHealths, so the list
     * never changes while a status change walks it. Each ChannelHealth stays registered with
     * NetworkMonitor and with the device until release is called on it.
     */
    public synchronized ChannelHealth createChannelHealth(int timeout) {
        final ChannelHealth ch = new ChannelHealth(timeout);
        channelHealths.add(ch);
        return ch;
    }

    private synchronized void removeChannelHealth(final ChannelHealth ch) {
        channelHealths.remove(ch);
    }

    private synchronized void notifyChannelHealths(final DeviceStatus status, int errNo) {
        for (ChannelHealth ch : channelHealths) {
            ch.checkDeviceStatus(status, errNo);
        }
    }

    public void setDeviceListener(final DeviceEventListener listener) {
        this.deviceListener = listener;
    }

    public DeviceEventListener getDeviceListener() {
        return deviceListener;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public String getDeviceId() {
        return getDevId();
    }

    public Map<String, DeviceAttribute> getProperties() {
        return properties;
    }

    /**
     * Returns a snapshot, so later changes to the device's alarm list do not show up in it.
     */
    public List<DeviceAlarm> copyAlarms() {
        return new ArrayList<>(alarms);
    }

    /**
     * The device's own alarm list, not a copy; the control service replaces its content on each
     * alarm report.
     */
    public List<DeviceAlarm> getAlarms() {
        return alarms;
    }

    /**
     * 默认不支持，异步回调ERR_USDK_NOT_SUPPORT
     */
    public void getDeviceBindInfo(String token, boolean isNeedTrace, TraceNode srNode, final DeviceBindInfoListener callback) {
        TaskExecutor.getInstance().execute(() -> notifyBindInfo(callback));
    }

    private static void notifyBindInfo(DeviceBindInfoListener callback) {
        if (callback != null) {
            callback.onDeviceBindInfoGet(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
        } else {
            uSDKLogger.w("", "", "getDeviceBindInfo callback is null,so give up callback", new Object[0]);
        }
    }


    /**
     * 默认非本地设备，异步回调ERR_USDK_DEVICE_NOT_LOCAL
     */
    public void setDeviceGatewayAndPort(String gateway, int port, String token, ErrorCallback callback) {
        TaskExecutor.getInstance().execute(() -> notifyLocalNotSupported(callback));

    }

    private static void notifyLocalNotSupported(ErrorCallback callback) {
        if (callback != null) {
            callback.onCallback(ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
        } else {
            uSDKLogger.w("", "", "getDeviceBindInfo callback is null,so give up callback", new Object[0]);
        }
    }


    /**
     * 默认非本地设备，异步以ERR_USDK_DEVICE_NOT_LOCAL回调失败
     */
    public void getNetworkQuality(int timeout, Trace diTrace, ICallback<NetworkQualityInfo> callback) {
        TaskExecutor.getInstance().execute(() -> notifyRequestFailure(callback));
    }

    private static void notifyRequestFailure(ICallback callback) {
        if (callback != null) {
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL.toError());
        } else {
            uSDKLogger.w("", "", "getDeviceBindInfo callback is null,so give up callback", new Object[0]);
        }
    }

    /**
     * 断开连接，并销毁设备的内部数据
     */
    public void disconnectAndClear() {
        uSDKLogger.d("device <%s> disconnect...,so clear all", getDevId());
        // Going through setStatus notifies the listener and makes each open ChannelHealth record
        // DEVICE_IS_OFFLINE, since errNo is 0. If the device is already UNCONNECT, only that step
        // is skipped; alarms and properties are still cleared.
        setStatus(DeviceStatus.STATUS_UNCONNECT, 0);
        alarms.clear();
        properties.clear();
    }

    /**
     * connect reads this flag to choose the traced command name.
     */
    public boolean isNeedProperty() {
        return this.needProperty.get();
    }

    public void setNeedProperty(boolean needProperty) {
        this.needProperty.set(needProperty);
    }

    public boolean isGettingProperty() {
        return gettingProperty.get();
    }

    public void setGettingProperty(boolean isGettingProperty) {
        this.gettingProperty.set(isGettingProperty);
    }

    public boolean isCancelGetProperty() {
        return cancelGetProperty.get();
    }

    public void setCancelGetProperty(boolean isCancelGetProperty) {
        this.cancelGetProperty.set(isCancelGetProperty);
    }

    public long getLastOnlineTime() {
        return lastOnlineTime;
    }

    /**
     * After construction this is the only call that changes lastOnlineTime.
     */
    public void updateLastOnlineTime() {
        uSDKLogger.i("checkOnline updateLastOnLineTime <%s>", getDevId());
        this.lastOnlineTime = System.currentTimeMillis();
    }

    public boolean isCheckOnline() {
        return checkOnline.get();
    }

    public void setCheckOnline(boolean isCheckOnLine) {
        checkOnline.set(isCheckOnLine);
    }

    public boolean isConnected() {
        return connected.get();
    }

    public void setConnected(boolean isConnected) {
        this.connected.set(isConnected);
    }

    private boolean isTimerLocked() {
        return timerLock.get();
    }

    /**
     * Issues the getAllProperty request and sets the lock while holding timerLock, so stopTimer,
     * which takes the same monitor, sees either no request yet or a request with the lock already
     * set.
     */
    private void lockTimer() {
        synchronized (timerLock) {
            getControlService().getAllProperty(this);
            timerLock.set(true);
        }
    }

    /**
     * Subclasses may return another delay; startTimer reads it each time a new timer is created.
     */
    protected long getTimerInterval() {
        return DEFAULT_TIMER_INTERVAL;
    }

    /**
     * connect and disconnect hand only a command name, the device id and the callback to
     * TraceUtil.trace; doConnect and doDisconnect are separate abstract hooks.
     */
    public void connect(ErrorCallback callback) {
        traceCommand(isNeedProperty() ? "connectNeedProperties" : "connect", callback);
    }

    public void disconnect(ErrorCallback callback) {
        traceCommand("disconnect", callback);
    }

    private void traceCommand(String command, ErrorCallback callback) {
        TraceUtil.trace(command, getDevId(), callback);
    }

    @Override
    public String toString() {
        return "AbsControlDevice{" + getDevId() + "}";
    }

    // SDK inner API
    public abstract void destroyDevice();

    public abstract BaseControlService getControlService();

    public abstract void doDisconnect(ErrorCallback callback);

    public abstract void doGetDeviceState(ErrorCallback callback);

    public abstract void doSendCommand(String action, List<DeviceArgument> arguments, int timeout
            , Trace diTrace, String desc, ICallback<Void> callback);

    public abstract void doConnect(boolean needProperty, ErrorCallback callback);

    /**
     * The token methods above use these two hooks with timeout 15 to write authDeviceToken and to
     * read authDeviceState.
     */
    public abstract void doGetProperty(String action, int timeout, Trace diTrace, ICallback<String> callback);

    public abstract void doSetProperty(String name, String value, int timeout, Trace diTrace, ICallback<Void> callback);
}
