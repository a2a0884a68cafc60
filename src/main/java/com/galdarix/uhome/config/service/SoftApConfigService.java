/*
 * Runs soft-AP device configuration. startService initialises the native soft-AP on
 * MessageCommunication's handler and records success in serviceStarted, which gates the config,
 * config-info and smart-link error requests. Each request carries the shared SoftApNativeSender
 * and goes through RequestSubmitter. Its response handler casts the reply to the expected type,
 * optionally records a trace result, and passes the outcome to the caller on TaskExecutor.
 * getSoftApDeviceConfigInfo also uses configInfoBusy so that two of its calls cannot overlap.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.ApInfo;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.ConfigGetSmartlinkErrNoReq;
import com.galdarix.uhome.config.json.req.SoftapConfigReq;
import com.galdarix.uhome.config.json.req.SoftapGetConfigInfoReq;
import com.galdarix.uhome.config.json.resp.ConfigGetSmartlinkErrNoResp;
import com.galdarix.uhome.config.json.resp.SoftapConfigResp;
import com.galdarix.uhome.config.json.resp.SoftapGetConfigInfoResp;
import com.galdarix.uhome.config.exception.UsdkErrorException;
import com.galdarix.uhome.config.model.ApEncryptionType;
import com.galdarix.uhome.config.model.DeviceConfigAp;
import com.galdarix.uhome.config.model.DeviceConfigInfo;
import com.galdarix.uhome.trace.api.BindTraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.messaging.RequestSubmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoftApConfigService
{
    /**
     * Lazy holder idiom: INSTANCE is built the first time getInstance touches ServiceHolder, under
     * the JVM's class-initialisation locking.
     */
    private static class ServiceHolder
    {
        private static SoftApConfigService INSTANCE = new SoftApConfigService();
    }

    public static SoftApConfigService getInstance()
    {
        return ServiceHolder.INSTANCE;
    }

    /**
     * Runs only once, when the single instance is created, so the soft-AP protocol is registered
     * with ConfigProtocol exactly once.
     */
    private SoftApConfigService()
    {
        ConfigProtocol.registerSoftAP();
    }

    /**
     * The one native sender used for start and stop and attached to every request this service
     * submits.
     */
    private SoftApNativeSender sender = SoftApNativeSender.getInstance();
    /**
     * Becomes true only when native init maps to RET_USDK_OK, and false only when uninit does.
     * Every public entry point reads it to reject calls or short-circuit them.
     */
    private boolean serviceStarted = false;

    /**
     * Held true from a successful compareAndSet in getSoftApDeviceConfigInfo until
     * onConfigInfoResponse clears it.
     */
    private AtomicBoolean configInfoBusy = new AtomicBoolean(false);

    public void startService(final ErrorCallback callback)
    {
        // Already started: the native init is not repeated, but success is still delivered on
        // TaskExecutor, matching the asynchronous delivery of the start path.
        if (serviceStarted)
        {
            TaskExecutor.getInstance().execute(() -> notifyStartedOk(callback));
        }
        else
        {
            // The native init runs on MessageCommunication's handler, not on the caller's thread.
            MessageCommunication.getInstance().getHandler().post(() -> doStart(callback));
        }
    }

    private static void notifyStartedOk(ErrorCallback callback)
    {
        if (callback != null)
        {
            callback.onCallback(ErrorConst.RET_USDK_OK);
        }
        else
        {
            uSDKLogger.w("CFG&BD", "SFAP",
                       "startService callback is null,so give up callback");
        }
    }

    private void doStart(ErrorCallback callback)
    {
        uSDKLogger.d("CFG&BD", "SFAP", "startService");

        int ret = sender.startSoftAp();
        uSDKLogger.d("CFG&BD", "SFAP", "startService ret %d.", ret);

        // The native int code is mapped to an ErrorConst. Only RET_USDK_OK sets the flag, so a
        // failed init leaves the service stopped and a later startService tries again.
        ErrorConst error = ErrorConst.getErrorConstById(ret);
        if (error == ErrorConst.RET_USDK_OK) { serviceStarted = true; }
        TaskExecutor.getInstance().execute(() -> notifyStartResult(callback, error));
    }

    private static void notifyStartResult(ErrorCallback callback, ErrorConst error)
    {
        if (callback != null)
        {
            callback.onCallback(error);
        }
        else
        {
            uSDKLogger.w("CFG&BD", "SFAP",
                       "startService callback is null,so give up callback");
        }
    }

    public void stopService(final ErrorCallback callback)
    {
        // Stopping a service that never started is reported as success without touching native
        // code.
        if (!serviceStarted)
        {
            TaskExecutor.getInstance().execute(() -> notifyStoppedOk(callback));
        }
        else
        {
            MessageCommunication.getInstance().getHandler().post(() -> doStop(callback));
        }
    }

    private static void notifyStoppedOk(ErrorCallback callback)
    {
        if (callback != null)
        {
            callback.onCallback(ErrorConst.RET_USDK_OK);
        }
        else
        {
            uSDKLogger.w("CFG&BD", "SFAP",
                       "stopService callback is null,so give up callback");
        }
    }

    private void doStop(ErrorCallback callback)
    {
        uSDKLogger.d("CFG&BD", "SFAP", "stopService");

        int ret = sender.stopSoftAp();
        uSDKLogger.d("CFG&BD", "SFAP", "stopService ret %d.", ret);

        ErrorConst error = ErrorConst.getErrorConstById(ret);
        // The flag is cleared only on a successful uninit. After a failed stop the service still
        // counts as started and keeps accepting requests.
        if (error == ErrorConst.RET_USDK_OK) { serviceStarted = false; }
        TaskExecutor.getInstance().execute(() -> notifyStopResult(callback, error));
    }

    private static void notifyStopResult(ErrorCallback callback, ErrorConst error)
    {
        if (callback != null)
        {
            callback.onCallback(error);
        }
        else
        {
            uSDKLogger.w("CFG&BD", "SFAP",
                       "stopService callback is null,so give up callback");
        }
    }

    /**
     * Sends the target AP credentials and gateway settings to the device. On success the callback
     * receives the reply's softapConfigMode. The started check comes before the null check, so an
     * unstarted service reports ERR_MODULE_UNSTARTED even for null input.
     */
    public void configDeviceBySoftAp(
            final DeviceConfigInfo deviceConfigInfo,
            final boolean isSecurity,
            final boolean isNeedTrace,
            final TraceNode srNode,
            ICallback<Integer> callback) {
        if (!serviceStarted)
        {
            TaskExecutor.getInstance().execute(() -> notifyConfigUnstarted(callback));
            return;
        }

        if (deviceConfigInfo == null)
        {
            uSDKLogger.w("CFG&BD", "SFAP", "configDeviceBySoftAp deviceConfigInfo is null.");
            TaskExecutor.getInstance().execute(() -> notifyConfigInvalidParam(callback));
            return;
        }

        TraceNode csNode = null;
        // The trace start node exists only when isNeedTrace. Otherwise null is carried to
        // onConfigResponse, which reads it only under the same flag.
        if (isNeedTrace)
        {
            csNode = BindTraceFactory.getInstance().buildSoftApStart(deviceConfigInfo.getDevId(), isSecurity, srNode);
        }

        uSDKError error = ErrorConst.RET_USDK_OK.toError();
        SoftapConfigReq req = new SoftapConfigReq();
        // Setter failures become the callback error. A UsdkErrorException keeps its own error, and
        // any other exception becomes ERR_USDK_INVALID_PARAM. Both kinds carry the exception
        // message as the description.
        try
        {
            req.setNativeSender(sender);
            // A null uplusId or token is sent as an empty string. Password, SSID, gateway, country
            // and BSSID are passed through as they are.
            req.setUplusId(deviceConfigInfo.getUplusId() == null ? "" : deviceConfigInfo.getUplusId());
            req.setPassword(deviceConfigInfo.getApPassword());
            req.setSsid(deviceConfigInfo.getApSsid());
            // The boolean security flag goes on the wire as 1 or 0.
            req.setSecurity(isSecurity ? 1 : 0);
            req.setMainGatewayDomain(deviceConfigInfo.getMainGatewayDomain());
            req.setMainGatewayPort(deviceConfigInfo.getMainGatewayPort());
            req.setCountry(deviceConfigInfo.getCountry());
            req.setBssid(deviceConfigInfo.getApBssid());
            req.setToken(deviceConfigInfo.getToken() == null ? "" : deviceConfigInfo.getToken());
            req.setTraceId(srNode == null ? "" : srNode.getTraceId());
        }
        catch (UsdkErrorException e1)
        {
            uSDKLogger.e(
                         "CFG&BD", "SFAP", "configDeviceBySoftAp Error" + e1.getMessage());

            error = e1.getError();
            error.setDescription(e1.getMessage());
        }
        catch (Exception e1)
        {
            uSDKLogger.e(
                         "CFG&BD", "SFAP", "configDeviceBySoftAp Error" + e1.getMessage());

            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setDescription(e1.getMessage());
        }

        // A build error stops the call here: nothing is submitted and no trace result is recorded,
        // even though the trace start node may already exist.
        if (!error.isSameAs(ErrorConst.RET_USDK_OK))
        {
            final uSDKError finalError = error;
            TaskExecutor.getInstance().execute(() -> notifyConfigFailure(callback, finalError));
            return;
        }

        // csNode is reassigned above, so it is not effectively final. The lambda needs this final
        // copy.
        final TraceNode finalCsNode = csNode;
        RequestSubmitter.getInstance().send(req, 15, given0 ->
                onConfigResponse(isNeedTrace, deviceConfigInfo, finalCsNode, callback, given0));
    }

    private static void notifyConfigUnstarted(ICallback callback)
    {
        if (callback != null)
        {
            callback.onFailure(ErrorConst.ERR_MODULE_UNSTARTED.toError());
        }
        else
        {
            uSDKLogger.w("CFG&BD", "SFAP",
                       "configDeviceBySoftAp callback is null,so give up callback");
        }
    }

    private static void notifyConfigInvalidParam(ICallback callback)
    {
        if (callback != null)
        {
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setDescription("deviceConfigInfo is null");
            callback.onFailure(error);
        }
        else
        {
            uSDKLogger.w("CFG&BD", "SFAP",
                       "configDeviceBySoftAp callback is null,so give up callback");
        }
    }

    private static void notifyConfigFailure(ICallback callback, uSDKError finalError)
    {
        if (callback != null)
        {
            callback.onFailure(finalError);
        }
        else
        {
            uSDKLogger.w("CFG&BD", "SFAP",
                       "configDeviceBySoftAp callback is null,so give up callback");
        }
    }

    /**
     * Casts the reply to SoftapConfigResp and, when tracing, records its errNo and config mode
     * against the start node before dispatching to the caller.
     */
    private static void onConfigResponse(boolean isNeedTrace, DeviceConfigInfo deviceConfigInfo, TraceNode finalCsNode, ICallback callback, com.galdarix.uhome.usdk.base.json.BasicResp resp)
    {
        final SoftapConfigResp configResp = (SoftapConfigResp) resp;

        if (isNeedTrace)
        {
            BindTraceFactory.getInstance()
                    .buildSoftApResult(resp.getErrNo(), deviceConfigInfo.getDevId(), configResp.getSoftapConfigMode(), finalCsNode);
        }

        TaskExecutor.getInstance().execute(() -> notifyConfigResult(callback, configResp, resp));
    }

    private static void notifyConfigResult(ICallback callback, SoftapConfigResp configResp, BasicResp resp)
    {
        if (callback != null)
        {
            // Only errNo 0 counts as success, which passes softapConfigMode to onSuccess. Any
            // other errNo is mapped through ErrorConst.getErrorConstById and reported as a
            // failure.
            if (configResp.getErrNo() == 0)
            {
                callback.onSuccess(configResp.getSoftapConfigMode());
            }
            else
            {
                callback.onFailure(ErrorConst.getErrorConstById(resp.getErrNo()).toError());
            }
        }
        else
        {
            uSDKLogger.w("CFG&BD", "SFAP",
                       "configDeviceBySoftAp callback is null,so give up callback");
        }
    }

    // Only one config info request may be pending at a time
    public void getSoftApDeviceConfigInfo(boolean isNeedTrace, TraceNode srNode,
            ICallback<CommonResult<DeviceConfigInfo>> callback)
    {
        if (!serviceStarted)
        {
            // This failure goes straight through CallbackUtils rather than through TaskExecutor as
            // in the other entry points.
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        // Atomically claims the single pending slot. A concurrent second caller gets ERR_INTERNAL
        // with failure reason "repeat getSoftApDeviceConfigInfo". The started check comes first so
        // that a rejected call never leaves the flag set.
        if (!configInfoBusy.compareAndSet(false, true))
        {
            uSDKError error = ErrorConst.ERR_INTERNAL.toError();
            error.setFailureReason("repeat " + "getSoftApDeviceConfigInfo");
            CallbackUtils.failureCallback(callback, error);
            return;
        }

        TraceNode csNode = null;
        if (isNeedTrace)
        {
            csNode = BindTraceFactory.getInstance().buildConfigInfoStart(srNode);
        }

        SoftapGetConfigInfoReq req = new SoftapGetConfigInfoReq();
        req.setTraceId(srNode == null ? "" : srNode.getTraceId());
        req.setNativeSender(sender);

        final TraceNode finalCsNode = csNode;
        // Unlike the config request, no extra argument is passed to RequestSubmitter here
        // alongside the request and handler.
        RequestSubmitter.getInstance().send(req, given0 ->
                onConfigInfoResponse(isNeedTrace, finalCsNode, callback, given0));
    }

    private void onConfigInfoResponse(boolean isNeedTrace, TraceNode finalCsNode,
            ICallback callback, com.galdarix.uhome.usdk.base.json.BasicResp resp)
    {
        // The busy flag is released first, before parsing, so a new request is possible even if
        // filling the result throws.
        configInfoBusy.set(false);

        final SoftapGetConfigInfoResp configInfoResp = (SoftapGetConfigInfoResp) resp;
        // The info is filled from every reply, whatever its errNo, so the trace result can include
        // a devId on failure as well.
        DeviceConfigInfo deviceConfigInfo = new DeviceConfigInfo();
        fillDeviceConfigInfo(configInfoResp, deviceConfigInfo);

        if (isNeedTrace)
        {
            BindTraceFactory.getInstance()
                    .buildConfigInfoResult(resp.getErrNo(), deviceConfigInfo.getDevId(), null,
                                           configInfoResp.getSoftapConfigMode(), finalCsNode);
        }

        // A non-OK errNo leads to failure with only the error. In that case the parsed info is
        // used only for tracing.
        final ErrorConst error = ErrorConst.getErrorConstById(resp.getErrNo());
        if (error != ErrorConst.RET_USDK_OK)
        {
            TaskExecutor.getInstance().execute(() -> notifyConfigInfoFailure(callback, error));
        }
        else
        {
            TaskExecutor.getInstance().execute(() -> notifyConfigInfoSuccess(callback, deviceConfigInfo, configInfoResp));
        }
    }

    private static void notifyConfigInfoFailure(ICallback callback, ErrorConst error)
    {
        if (callback != null)
        {
            callback.onFailure(error.toError());
        }
        else
        {
            uSDKLogger.w("CFG&BD", "SFAP",
                       "getSoftApDeviceConfigInfo callback is null,so give up callback");
        }
    }

    /**
     * Wraps the parsed info with a RET_USDK_OK result and puts the reply's softapConfigMode under
     * the extra key "scm".
     */
    private static void notifyConfigInfoSuccess(ICallback callback, DeviceConfigInfo deviceConfigInfo,
            SoftapGetConfigInfoResp configInfoResp)
    {
        if (callback != null)
        {
            CommonResult<DeviceConfigInfo> ret = new CommonResult<>();
            ret.setData(deviceConfigInfo);
            ret.setRet(ErrorConst.RET_USDK_OK.toError());
            ret.putExtra("scm", configInfoResp.getSoftapConfigMode());
            callback.onSuccess(ret);
        }
        else
        {
            uSDKLogger.w("CFG&BD", "SFAP",
                       "getSoftApDeviceConfigInfo callback is null,so give up callback");
        }
    }

    /**
     * Turns each ApInfo into a DeviceConfigAp with its SSID, power and ApEncryptionType.from of
     * its encryption type. An empty AP list gives an empty list. It then updates the target with
     * protocol version, uplusId, devId, IP, the AP list and mode.
     */
    private void fillDeviceConfigInfo(SoftapGetConfigInfoResp resp,
            DeviceConfigInfo deviceConfigInfo)
    {
        List<DeviceConfigAp> aplist = new ArrayList<>(resp.getApList().size());
        for (ApInfo source : resp.getApList())
        {
            DeviceConfigAp dca = new DeviceConfigAp(source.getSsid(),
                    source.getPower(), ApEncryptionType.from(source.getEncryptionType()));
            aplist.add(dca);
        }

        deviceConfigInfo.updateDeviceInfo(resp.geteProtocolVer(), resp.getUplusId(),
                resp.getDevId(), resp.getIp(), aplist, resp.getMode());
    }

    /**
     * Asks the device for its smart-link error number. The combined result goes to the
     * ErrorCallback as an ErrorConst.
     */
    public void getSmartLinkConfigErrorInfo(final ErrorCallback callback)
    {
        if (!serviceStarted)
        {
            TaskExecutor.getInstance().execute(() -> notifySmartLinkUnstarted(callback));
            return;
        }

        ConfigGetSmartlinkErrNoReq req = new ConfigGetSmartlinkErrNoReq();
        req.setNativeSender(sender);
        RequestSubmitter.getInstance().send(req, given0 ->
                onSmartLinkErrorResponse(callback, given0));
    }

    private static void notifySmartLinkUnstarted(ErrorCallback callback)
    {
        if (callback != null)
        {
            callback.onCallback(ErrorConst.ERR_MODULE_UNSTARTED);
        }
        else
        {
            uSDKLogger.w("CFG&BD", "SFAP",
                       "getSmartLinkConfigErrorInfo callback is null,so give up callback");
        }
    }

    private static void onSmartLinkErrorResponse(ErrorCallback callback, com.galdarix.uhome.usdk.base.json.BasicResp resp)
    {
        final ConfigGetSmartlinkErrNoResp configGetSmartlinkErrNoGetResp = (ConfigGetSmartlinkErrNoResp) resp;
        uSDKLogger.i("CFG&BD", "SFAP",
                   "getSmartLinkConfigErrorInfo done,result is " + configGetSmartlinkErrNoGetResp.getSmartlinkErrNo());

        TaskExecutor.getInstance().execute(() -> notifySmartLinkErrorInfo(callback, configGetSmartlinkErrNoGetResp));
    }

    private static void notifySmartLinkErrorInfo(ErrorCallback callback, ConfigGetSmartlinkErrNoResp configGetSmartlinkErrNoGetResp)
    {
        if (callback != null)
        {
            // Both the reply's errNo and its smart-link error number go into the two-argument
            // getErrorConstById lookup to choose the reported ErrorConst.
            callback.onCallback(ErrorConst.getErrorConstById(configGetSmartlinkErrNoGetResp.getErrNo(),
                                                             configGetSmartlinkErrNoGetResp.getSmartlinkErrNo()));
        }
        else
        {
            uSDKLogger.w("CFG&BD", "SFAP",
                       "getSmartLinkConfigErrorInfo callback is null,so give up callback");
        }
    }
}
