/*
 * Binds a device by SmartLink: it checks the bind parameters, broadcasts Wi-Fi credentials tagged
 * with a random 16-bit seed, and waits for an ack carrying that seed, the expected device id and
 * an expected uplus id. It then waits for a search result whose id matches the acked one,
 * registers that device as local and hands it to DeviceBinder. A static flag lets only one
 * SmartLink bind run at a time across all instances. The field configResult links the background
 * config step to the trace calls, and the matcher's matchedDeviceId links the ack receiver to the
 * search listener. doBind posts SEND_CONFIG_INFO, runs the config step, posts BIND_DEVICE and then
 * binds.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.config.model.ConfigManager;
import com.galdarix.uhome.search.device.ControlListener;
import com.galdarix.uhome.search.device.SearchManager;
import com.galdarix.uhome.search.device.SearchReceiver;
import com.galdarix.uhome.trace.api.BindTraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class SmartLinkBinder extends BindTask {
    /**
     * Shared by every instance: tryStartBind sets it only if it is false, and onBindFinished
     * clears it, so a second concurrent SmartLink bind gets false from tryStartBind.
     */
    private static AtomicBoolean bindRunning = new AtomicBoolean(false);

    private SmartLinkBindInfo smartLinkBindInfo;
    /**
     * Stays null while the config step runs and is set in onPostExecute; endTrace and sendCrTrace
     * treat null as having no result and skip their trace.
     */
    private CommonResult<uSDKDevice> configResult;
    /**
     * Set by createConfigTrace; notifyDeviceResult uses it as the parent trace for binding when it
     * is present.
     */
    private TraceNode configTraceNode;

    public SmartLinkBinder(SmartLinkBindInfo bindInfo) {
        super(bindInfo);
        smartLinkBindInfo = bindInfo;
    }

    @Override
    public void bindDevice(final IBindCallback<uSDKDevice> callback) {
        // The config trace is built here, before the background work starts, so configTraceNode is
        // already set when notifyDeviceResult later reads it.
        final TraceNode configCS = createConfigTrace();
        new AsyncExecutor<Void, Void, CommonResult<uSDKDevice>>() {

            @Override
            protected CommonResult<uSDKDevice> doInBackground(Void... params) {
                // Clears any earlier result so that endTrace sees null until this run finishes.
                configResult = null;
                return sendConfigAndWaitAck();
            }

            @Override
            protected void onPostExecute(CommonResult<uSDKDevice> result) {
                // Stored before sendCrTrace, which reads the field rather than the parameter.
                configResult = result;
                sendCrTrace(configCS);
                // Only RET_USDK_OK reaches onSuccess; CONFIG_OK_BUT_NOT_FIND_DEVICE, NOT_RECV_ACK
                // and ERR_INTERNAL all go to onFailure.
                if (result.getRet().isSameAs(ErrorConst.RET_USDK_OK)) {
                    callback.onSuccess(result.getData());
                } else {
                    callback.onFailure(result.getRet());
                }
                uSDKLogger.i("CFG&BD", "SMLK",
                        "smlk return<%s>,device is <%s> scm is <%s>", result.getRet(),
                        result.getData(), result.getExtra("scm"));
            }
        }.execute();
    }

    /**
     * Blocks the calling thread: it starts the config broadcast, registers the ack receiver and
     * waits up to timeout seconds plus 200 ms for a matching search result, then tears both down.
     * It returns the start or register error, OK or ERR_INTERNAL if a device was found,
     * CONFIG_OK_BUT_NOT_FIND_DEVICE if only the ack matched, and otherwise NOT_RECV_ACK.
     */
    public synchronized CommonResult<uSDKDevice> sendConfigAndWaitAck() {//NOSONAR
        //get plain params
        String clearSsid = smartLinkBindInfo.getSsid();
        String bssid = smartLinkBindInfo.getBssid();
        String clearPassword = smartLinkBindInfo.getPassword();
        final String deviceId = smartLinkBindInfo.getDeviceId();
        final ArrayList<String> uplusList = smartLinkBindInfo.getUplusIdList();
        final boolean useSecurity = smartLinkBindInfo.isSecurity();
        int timeout = smartLinkBindInfo.getTimeout();

        final CommonResult<uSDKDevice> result = new CommonResult<>();

        // Keeps the low 16 bits, so the seed is always 0 to 65535; for example nextInt 0x1234ABCD
        // gives 0xABCD, which is 43981.
        final int seedId = new Random().nextInt() & 0xFFFF;

        // The matcher holds the same seed that is passed to startWifiConfig, so incoming acks are
        // compared against what was broadcast.
        final ConfigSeedMatcher seed = new ConfigSeedMatcher(deviceId, uplusList, seedId);

        //smartLink 配网
        uSDKError error = ConfigManager.getInstance().startWifiConfig(//NOSONAR
                clearSsid,
                bssid,
                clearPassword,
                deviceId,
                uplusList,
                useSecurity,
                seedId,
                timeout);
        uSDKLogger.d("send smart config info " + error);
        // The ack receiver is not registered yet, so only the config broadcast needs stopping.
        if (!error.isSameAs(ErrorConst.RET_USDK_OK)) {
            ConfigManager.getInstance().stopWifiConfig();
            result.setRet(error);
            return result;
        }

        // Saved as a decimal string for the SmartLink result trace.
        result.putExtra("usn", seedId + "");
        //默认等超时
        result.setRet(ErrorConst.ERR_USDK_TIMEOUT.toError());

        //启动搜索监听器
        error = SearchManager.getInstance().registerAckReceiver(new SearchReceiver() {
            @Override
            public void onAckReceived(String deviceId, int seedId, String uplusId) {//NOSONAR
                uSDKLogger.d("receive smlk ack info deviceId = %s seedId = %d uplusId = %s",
                        deviceId, seedId, uplusId);

                if (seed.matchAck(deviceId, uplusId, seedId)) {
                    // Once the ack matches, the broadcast and the ack receiver are no longer
                    // needed; the search listener keeps running.
                    stopConfigAndSearch();

                    // Only the default timeout code is replaced, so an ack that arrives after a
                    // device result is already stored leaves that result intact.
                    if (result.getRet().isSameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
                        result.setRet(ErrorConst.ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE.toError());
                    }

                    setDeviceIds(deviceId, uplusId);
                    // sendCrTrace falls back to this id when no device data was set.
                    result.putExtra("dId", deviceId);
                }
            }
        });
        // A failed registration stops both the broadcast and the ack receiver before returning
        // that error.
        if (!error.isSameAs(ErrorConst.RET_USDK_OK)) {
            stopConfigAndSearch();
            result.setRet(error);
            return result;
        }

        //启动搜索监听器
        final ControlListener[] searchListener = new ControlListener[1];
        LinearActuator<CommonResult<uSDKDevice>> linearActuator = new LinearActuator<>();
        // The wait is given result as its fallback and timeout * 1000 + 200 ms; for example a 60 s
        // timeout waits 60200 ms. notifyDevice ends the wait early through complete.
        linearActuator.execute(new Runnable() {
            @Override
            public void run() {
                searchListener[0] = new ControlListener() {
                    @Override
                    public void onDeviceAdded(DeviceInfo info) {
                        // matchSearchDevice returns false until an ack has matched, so devices
                        // that are seen before the ack are ignored.
                        if (seed.matchSearchDevice(info.getDevId())) {
                            notifyDevice(info);
                        }
                    }

                    @Override
                    public void onDeviceUpdated(DeviceInfo info) {
                        if (seed.matchSearchDevice(info.getDevId())) {
                            notifyDevice(info);
                        }
                    }

                    @Override
                    public void onDeviceRemoved(DeviceInfo info, int reason) {
                    }

                    // Registers the found device as a local device; the result data is that device
                    // or null.
                    void notifyDevice(DeviceInfo device) {
                        uSDKError dealError = ErrorConst.RET_USDK_OK.toError();

                        uSDKDevice uDevice = uSDKDeviceManager.getSingleInstance().addDeviceByInfo(
                                device,
                                uSDKDeviceNetTypeConst.NET_LOCAL);

                        if (uDevice == null) {
                            // Only the code of the fresh OK error is changed to ERR_INTERNAL;
                            // setData still stores the null device.
                            dealError.setCode(ErrorConst.ERR_INTERNAL.getErrorId());
                        }
                        setDeviceIds(device.getDevId(), device.getUplusId());
                        uSDKLogger.d("onConfigSuccess smlk by device update or add device " + uDevice);
                        result.setRet(dealError);
                        result.setData(uDevice);
                        result.putExtra("scm", device.getConfigMode() + "");
                        // Completes the wait with the same shared result object that the method
                        // returns.
                        linearActuator.complete(result);
                    }
                };

                SearchManager.getInstance().addSearchListener(searchListener[0]);
            }
        }, result, timeout * 1000 + 200);
        // The listener is removed whether the wait ended by completion or by timeout.
        SearchManager.getInstance().removeSearchListener(searchListener[0]);

        // Also runs when the ack receiver already stopped them, so both stop calls may happen
        // twice.
        stopConfigAndSearch();

        //还没找到设备，那么给个错误号，表示并没有真正收到ack
        if (result.getRet().isSameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
            result.setRet(ErrorConst.ERR_USDK_NOT_RECV_ACK.toError());
        }

        return result;
    }

    private void stopConfigAndSearch() {
        ConfigManager.getInstance().stopWifiConfig();
        SearchManager.getInstance().unregisterAckReceiver();
    }

    @Override
    protected void notifyDeviceResult(uSDKDevice device, ICallback<uSDKDevice> callback) {
        // Falls back to the task's own trace node when no config trace was created.
        TraceNode csNode = configTraceNode;
        // The bind is given only the time that remains of the overall budget.
        DeviceBinder.getInstance().bindDevice(device, getRemainingTime(), csNode == null ? getTraceNode() : csNode, callback);
    }

    @Override
    protected uSDKError validate() {
        uSDKError result = ErrorConst.RET_USDK_OK.toError();
        if (TextUtils.isEmpty(ServiceConfig.getInstance().getToken())) {
            uSDKLogger.e("CFG&BD", "BD-INF", "token is null");
            result = ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        } else if (smartLinkBindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter uSDKSoftApConfigInfo is null");
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("bindInfo=null");
        } else if (!TextUtils.isEmpty(smartLinkBindInfo.getPassword())
                && (smartLinkBindInfo.getPassword().length() > 64
                || smartLinkBindInfo.getPassword().length() < 8)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password length : " + smartLinkBindInfo.getPassword().length());
            result = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
            result.setFailureReason("password=" + smartLinkBindInfo.getPassword());
        } else {
            StringBuilder invalidParamReasonSb = new StringBuilder();
            if (TextUtils.isEmpty(smartLinkBindInfo.getSsid())
                    || smartLinkBindInfo.getSsid().length() > 32) {
                uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + smartLinkBindInfo.getSsid());
                result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                invalidParamReasonSb.append(",ssid=").append(smartLinkBindInfo.getSsid());
            }
            if (smartLinkBindInfo.getTimeout() < 30
                    || smartLinkBindInfo.getTimeout() > 180) {
                uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + smartLinkBindInfo.getTimeout());
                result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                invalidParamReasonSb.append(",timeout=").append(smartLinkBindInfo.getTimeout());
            }
            if (!CollectionUtil.isNullOrEmpty(smartLinkBindInfo.getUplusIdList())) {
                // Iterates over a copy, so the bind info's own list is not walked directly.
                ArrayList<String> typeIdListTemp = new ArrayList<>(smartLinkBindInfo.getUplusIdList());
                for (String typeId : typeIdListTemp) {
                    // Empty entries are skipped; the first non-empty id whose length is neither 32
                    // nor 64 stops the loop.
                    if (!TextUtils.isEmpty(typeId)
                            && typeId.length() != 32
                            && typeId.length() != 64) {
                        result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                        invalidParamReasonSb.append(",typeId=").append(typeId);
                        break;
                    }
                }
            }
            if (result.isSameAs(ErrorConst.ERR_USDK_INVALID_PARAM)) {
                // Removes the leading comma added by the first append.
                result.setFailureReason(invalidParamReasonSb.toString().replaceFirst(",", ""));
            } else {
                result = super.validate();
            }
        }
        return result;
    }

    @Override
    protected boolean tryStartBind() {
        // The superclass result is ignored; the return value comes only from the shared flag.
        super.tryStartBind();
        return bindRunning.compareAndSet(false, true);
    }

    @Override
    protected void onBindFinished(int retNumber) {
        super.onBindFinished(retNumber);
        // Clears the flag after the superclass has finished, so another SmartLink bind can start.
        bindRunning.set(false);
    }

    @Override
    protected void doBind(final IBindCallback<uSDKDevice> callback) {
        //开始配置设备
        postProgress(callback, BindProgress.SEND_CONFIG_INFO);
        bindDevice(new BindCallbackAdapter<uSDKDevice>() {
            @Override
            public void onSuccess(uSDKDevice value) {
                // A device from the config step goes on to the binding step, with the BIND_DEVICE
                // progress posted first.
                handleDevice(value);
            }

            void handleDevice(final uSDKDevice device) {
                postProgress(callback, BindProgress.BIND_DEVICE);
                notifyDeviceResult(device, new ICallback<uSDKDevice>() {
                    @Override
                    public void onSuccess(uSDKDevice value) {
                        deliverDevice(value);
                    }

                    void deliverDevice(uSDKDevice value) {
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        callback.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    protected void endTrace(int error) {
        // configResult is null if the config step never reached onPostExecute, and then no result
        // trace is sent.
        if (null == configResult) {
            uSDKLogger.e("fail to send bindDeviceBySmartLinkSS trace!!");
            return;
        }

        BindTraceFactory.getInstance().buildBindBySmartLinkResult(
                error,
                getDevId(),
                configResult.getData() == null ? null : configResult.getData().getDeviceId(),
                getTraceNode()
        );
    }

    @Override
    protected void startTrace() {
        TraceNode srNode;
        // With no bind info, an init trace without parameters is recorded instead of a request
        // trace.
        if (smartLinkBindInfo == null) {
            srNode = BindTraceFactory.getInstance().buildBindBySmartLinkInit(null);
        } else {
            srNode = BindTraceFactory.getInstance().buildBindBySmartLinkRequest(smartLinkBindInfo.getSsid(),
                    smartLinkBindInfo.getBssid(),
                    smartLinkBindInfo.getPassword(),
                    smartLinkBindInfo.getDeviceId(),
                    smartLinkBindInfo.isSecurity(),
                    smartLinkBindInfo.getUplusIdList(),
                    smartLinkBindInfo.getTimeout(),
                    smartLinkBindInfo.getAppCsNode());
        }
        setTraceNode(srNode);
    }

    private TraceNode createConfigTrace() {
        TraceNode csNode = BindTraceFactory.getInstance().buildSmartLinkStart(
                smartLinkBindInfo.getDeviceId(),
                smartLinkBindInfo.isSecurity(),
                getTraceNode()
        );
        configTraceNode = csNode;
        return csNode;
    }

    private void sendCrTrace(TraceNode csNode) {
        CommonResult<uSDKDevice> result = configResult;
        // Either the config step has not finished or no config trace exists, so there is nothing
        // to report.
        if (result == null || csNode == null) {
            uSDKLogger.e("fail to send smartLinkCR trace!!");
            return;
        }

        BindTraceFactory.getInstance().buildSmartLinkResult(
                result.getRet().getCode(),
                result.getData() == null ? (String) result.getExtra("dId") : result.getData().getDeviceId(),
                result.getData() == null ? -1 : result.getData().getSecurityVersion(),
                (String) result.getExtra("scm"),
                (String) result.getExtra("usn"),
                csNode
        );
    }

    /**
     * Holds the expected device id and uplus ids in uppercase together with the seed, and
     * remembers the acked device id so that search results can be tied to the same device.
     */
    class ConfigSeedMatcher {
        private String deviceId;
        private List<String> uplusIdList;
        private int seedId;
        private String matchedDeviceId;

        private ConfigSeedMatcher(String deviceId, List<String> uplusIdList, int seedId) {
            setDeviceId(deviceId);
            setUplusIdList(uplusIdList);
            this.seedId = seedId;
        }

        /**
         * A null argument is ignored and the earlier value is kept.
         */
        public void setDeviceId(String deviceId) {
            if (deviceId != null) {
                this.deviceId = deviceId.toUpperCase();
            }
        }

        /**
         * Empty ids are dropped, so a list that holds only empty strings becomes empty and
         * disables the uplus check in matchAck.
         */
        public void setUplusIdList(List<String> uplusIdList) {
            if (uplusIdList != null) {
                this.uplusIdList = new ArrayList<>(uplusIdList.size());
                for (String id : uplusIdList) {
                    if (!TextUtils.isEmpty(id)) {
                        this.uplusIdList.add(id.toUpperCase());
                    }
                }
            }
        }

        private boolean matchAck(String deviceId, String uplusId, int seedId) {//NOSONAR
            // the acked seed id may come with its two bytes swapped
            int swappedSeedId = ((seedId & 0xFF) << 8) + ((seedId & 0xFF00) >> 8);
            if (!(this.seedId == swappedSeedId
                    || this.seedId == seedId
                    || seedId == 0)) {
                uSDKLogger.d("ConfigSeed ackSeedId Mismatch!");
                return false;
            }

            if (!TextUtils.isEmpty(this.deviceId)) {
                if (TextUtils.isEmpty(deviceId)) {
                    uSDKLogger.d("ConfigSeed. ackDeviceId is empty!");
                    return false;
                }

                // This is a suffix match: the acked id, in uppercase, only has to end with the
                // expected id.
                if (!deviceId.toUpperCase().endsWith(this.deviceId)) {
                    uSDKLogger.d("ConfigSeed. ackDeviceId Mismatch!");
                    return false;
                }
            }

            // With no expected uplus ids, any uplus id is accepted, including an empty one.
            if (!CollectionUtil.isNullOrEmpty(uplusIdList)) {
                if (TextUtils.isEmpty(uplusId)) {
                    uSDKLogger.d("ConfigSeed. ackUplusId is empty!");
                    return false;
                }
                boolean match = false;
                for (String tmpUplusId : uplusIdList) {
                    if (tmpUplusId.equalsIgnoreCase(uplusId)) {
                        uSDKLogger.d("ConfigSeed. UplusId matched!");
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    return false;
                }
            }

            // Stores the acked id as it was received; matchSearchDevice compares it in uppercase.
            matchedDeviceId = deviceId;

            uSDKLogger.d("ConfigSeed. matched ack!");
            return true;
        }

        /**
         * Returns false until matchAck has succeeded; after that, a search id matches if it ends
         * with the acked id, ignoring case.
         */
        final boolean matchSearchDevice(String deviceId) {
            if (!TextUtils.isEmpty(matchedDeviceId)) {
                if (TextUtils.isEmpty(deviceId)) {
                    uSDKLogger.d("ConfigSeed. deviceId is empty!");
                    return false;
                }

                if (!deviceId.toUpperCase().endsWith(matchedDeviceId.toUpperCase())) {
                    uSDKLogger.d("ConfigSeed. deviceId Mismatch!");
                    return false;
                }

                uSDKLogger.d("ConfigSeed. matched search!");
                return true;
            }

            return false;
        }
    }
}
