/*
 * Binds a device from a scanned QR code, which may come in two forms. One is a JSON object whose
 * UPID, DID, VER and BDK fields are checked; the decoded bind key fetches bind info from the
 * cloud, and bindDeviceRemote finishes the bind. The other is a 76 to 96 character string holding
 * a 64-character uplusId and then a device id. That device is searched for nearby, unless its
 * uplusId is in the resource-configured custom list, and DeviceBinder binds it with retries. Both
 * paths store the ids through setDeviceIds before binding, and the later bind and trace calls read
 * them back.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.config.model.ConfigManager;
import com.galdarix.uhome.trace.api.BindTraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.OperationResult;
import com.galdarix.uhome.usdk.api.R;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.support.NewDeviceFinder;

public class QRCodeBindTask extends BindTask {
    /**
     * The uplusId must be exactly 64 non-whitespace characters beginning with 1 or 2, matching
     * UPLUS_ID_LENGTH.
     */
    private static final String UPLUS_ID_PATTERN = "^([1-2]\\S{63})$";
    private static final int UPLUS_ID_LENGTH = 64;
    /**
     * With the 64-character uplusId prefix, the device id part of a plain code is 12 to 32
     * characters long.
     */
    private static final int QR_CODE_MIN_LENGTH = 76;
    private static final int QR_CODE_MAX_LENGTH = 96;

    /**
     * 客户定制化typeid, 在res->values arrays文件中配置:
     * <string-array name="custom_type_id">
         <item></item>
        </string-array>
     * 命中此类id时不去查找设备, 直接绑定
     * */
    private String[] customTypeIds;

    /**
     * 绑定信息
     */
    private QRCodeBindInfo qrCodeBindInfo;

    /**
     * 构造方法
     * 
     * @param bindInfo
     *        绑定信息
     */
    protected QRCodeBindTask(QRCodeBindInfo bindInfo) {
        // The custom type id list is read from app resources once per task, so ServiceConfig must
        // already hold a context here.
        super(bindInfo);
        this.qrCodeBindInfo = bindInfo;

        // 获取自定义typeid
        this.customTypeIds = ServiceConfig.getInstance().getContext().getResources().getStringArray(
                R.array.custom_type_id);
    }

    @Override
    protected void doBind(final IBindCallback<uSDKDevice> callback) {
        // 2个二维码扫描格式
        // 1、json格式, 使用deviceId + bindKey请求云端进行绑定
        // 2、upId + deviceId 拼接的字符串, 查找设备后直接绑定
        String qrStr = qrCodeBindInfo.getQRCode();

        // json格式: {"UPID":"...","DID":"...","VER":"1.0","BDK":"..."}
        JsonObject jsonQrCodeInfo = null;

        try {
            // A parse failure is only logged, and jsonQrCodeInfo stays null so the plain-string
            // format is tried next.
            jsonQrCodeInfo = JsonHelper.parseObject(qrStr);
        } catch (Exception e) {
            uSDKLogger.w("doBindDevice qrStr is not json");
        }

        // A code that parses to an empty object is handled the same as non-JSON input.
        if (jsonQrCodeInfo != null && !jsonQrCodeInfo.isEmpty()) {
            String uplusId = jsonQrCodeInfo.getString("UPID");
            String devId = normalizeDevId(jsonQrCodeInfo.getString("DID"));
            String bindKeySrc = jsonQrCodeInfo.getString("BDK");
            String version = jsonQrCodeInfo.getString("VER");

            // This gives null when BDK is missing or empty.
            String bindKey = decodeBindKey(bindKeySrc);
            uSDKLogger.d("BD", "QR", "get qr Info UPID = %s,DID = %s, VER = %s", uplusId,
                    devId, version);

            bindByBindKey(devId, uplusId, version, bindKey, callback);

        } else if (isQRCodeLengthValid()) {
            // A 76-character code splits into characters 0 to 63 as the uplusId and the last 12 as
            // the device id, uppercased.
            String uplusId = qrStr.substring(0, UPLUS_ID_LENGTH);
            String devId = normalizeDevId(qrStr.substring(UPLUS_ID_LENGTH));
            bindByUplusId(devId, uplusId, callback);

        } else {
            // The code is neither non-empty JSON nor of a valid length, so the whole code goes
            // into the failure reason.
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("qrCode = " + qrStr);
            callback.onFailure(error);
        }
    }

    @Override
    protected uSDKError validate() {
        uSDKError error;
        if (qrCodeBindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
        } else if (TextUtils.isEmpty(ServiceConfig.getInstance().getToken())) {
            uSDKLogger.e("CFG&BD", "BD-INF", "token is null");
            error = ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        } else if (TextUtils.isEmpty(qrCodeBindInfo.getQRCode())) {
            uSDKLogger.e("CFG&BD", "BD-INF", "qr code is null");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("qrCode = null");
        } else if (qrCodeBindInfo.getTimeout() < 30
                || qrCodeBindInfo.getTimeout() > 180) {
            // Same window as the BLE task: 30 to 180 inclusive.
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + qrCodeBindInfo.getTimeout());
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout=" + qrCodeBindInfo.getTimeout());
        } else {
            error = super.validate();
        }
        return error;
    }

    private boolean isQRCodeLengthValid() {
        // This is null-safe, so it returns false rather than throwing when the bind info or code
        // is missing.
        return qrCodeBindInfo != null
                && qrCodeBindInfo.getQRCode() != null
                && qrCodeBindInfo.getQRCode().length() >= QR_CODE_MIN_LENGTH
                && qrCodeBindInfo.getQRCode().length() <= QR_CODE_MAX_LENGTH;
    }

    private String normalizeDevId(String src) {
        // A null or empty id becomes "", so later checks compare strings and do not throw.
        return TextUtils.isEmpty(src) ? "" : src.toUpperCase();
    }

    private void bindByUplusId(String devId, String uplusId, final IBindCallback<uSDKDevice> callback) {
        // Plain codes carry no version, so only the uplusId pattern and the alphanumeric device id
        // are checked.
        uSDKError error = checkBindParams(uplusId, devId, null, false);

        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            notifyError(callback, error);
        } else {
            // The ids are stored before either branch, because fetchDeviceAndNotify reads them
            // through getDevId and getUplusId.
            setDeviceIds(devId, uplusId);

            // 定制typeId 不去预扫描
            if (isCustomTypeId(uplusId)) {
                // A uplusId in the custom list skips the nearby search and goes straight to the
                // retrying bind.
                fetchDeviceAndNotify(callback);
            } else {
                // 根据devId查找设备
                // The search stops once isBindExpired reports the deadline has passed.
                NewDeviceFinder.getInstance().findDevice(devId, this::isBindExpired,
                        new ICallback<uSDKDevice>() {
                            @Override
                            public void onSuccess(uSDKDevice data) {
                                handleDevice(data);
                            }

                            public void handleDevice(uSDKDevice data) {
                                String devUplusId = data.getUplusId();

                                // A found device counts only if its uplusId equals the scanned
                                // one, ignoring case; a null uplusId is a mismatch.
                                if (devUplusId != null && devUplusId.equalsIgnoreCase(uplusId)) {
                                    // The device's own ids replace the scanned ones, so the bind
                                    // uses the values the device reports.
                                    setDeviceIds(data.getDeviceId(), data.getUplusId());
                                    fetchDeviceAndNotify(callback);
                                } else {
                                    uSDKError error = ErrorConst.ERR_USDK_DEVICE_UPLUSID_NOT_MATCH
                                            .toError();
                                    error.setFailureReason("uplusId=" + uplusId);
                                    notifyError(callback, error);
                                }
                            }

                            @Override
                            public void onFailure(uSDKError error) {
                                notifyError(callback, error);
                            }
                        });
            }
        }
    }

    private boolean isBindExpired() {
        // Expiry means strictly after the deadline, so at the deadline millisecond itself the
        // search continues.
        return System.currentTimeMillis() > getDeadline();
    }

    private void bindByBindKey(String devId, String uplusId, String version, String bindKey,
            final IBindCallback<uSDKDevice> callback) {
        try {
            // JSON codes must carry version "1.0" and a non-empty device id, and the uplusId
            // pattern applies to both forms.
            uSDKError error = checkBindParams(uplusId, devId, version, true);

            if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
                notifyError(callback, error);
            } else {
                setDeviceIds(devId, uplusId);

                // 通过bindKey获取绑定信息
                OperationResult<String> devBindInfo = queryBindInfo(bindKey);
                // getBindInfo returns its response directly, so the lookup has finished before the
                // callback chain starts.
                uSDKLogger.d("getBindInfoByBindKey devBindInfo<%s>", devBindInfo.getResult());

                if (!devBindInfo.getError().sameAs(ErrorConst.RET_USDK_OK)) {
                    uSDKLogger.e("getBindInfo error <%s>", devBindInfo.getResult());
                    notifyError(callback, devBindInfo.getError());
                } else {
                    // retInfo from the cloud response is passed as the bind info, together with
                    // the absolute deadline.
                    bindDeviceRemote(devBindInfo.getResult(), getDeadline(), getTraceNode(), new ICallback<uSDKDevice>() {
                        @Override
                        public void onSuccess(uSDKDevice data) {
                            handleDevice(data);
                        }

                        public void handleDevice(uSDKDevice data) {
                                callback.onSuccess(data);
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            // Any exception here, such as malformed JSON from the bind info response, is reported
            // as an invalid parameter.
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("json parser error," + ex.getMessage());
            notifyError(callback, error);
        }
    }

    private String decodeBindKey(String srcBindKey) {
        String bindkey = null;
        if (!TextUtils.isEmpty(srcBindKey)) {
            // 倒转，再对吞
            bindkey = new StringBuffer(srcBindKey).reverse().toString();
            // The source is reversed, then its halves are swapped. "abcdef" becomes "fedcba", then
            // "cbafed". "abcde" becomes "edcba", then "ba" + 'c' + "ed" = "baced".
            int bindkeyLength = bindkey.length();
            if (bindkeyLength <= 0) {
                bindkey = null;
            } else if (bindkeyLength == 1) {
                // do nothing 原字符串
            } else if (bindkeyLength % 2 == 0) {
                bindkey = bindkey.substring(bindkeyLength / 2) + bindkey.substring(0, bindkeyLength / 2);
            } else {
                bindkey = bindkey.substring(bindkeyLength / 2 + 1) + bindkey.charAt(bindkeyLength / 2)
                        + bindkey.substring(0, bindkeyLength / 2);
            }
        }
        return bindkey;
    }

    private OperationResult<String> queryBindInfo(String bindKey) {
        OperationResult<String> result = new OperationResult<String>();

        String deviceBindInfo = ConfigManager.getInstance().getBindInfo(
                ServiceConfig.getInstance().getToken(), bindKey);
        uSDKLogger.d("getBindInfoByBindKey bindinfo<%s>", qrCodeBindInfo);
        // An empty response fails with an internal error without parsing.
        if (!TextUtils.isEmpty(deviceBindInfo)) {
            JsonObject rspJson = JsonHelper.parseObject(deviceBindInfo);
            // The response must hold a dev_bind_rsp object with ret and retInfo. Missing fields
            // throw, and bindByBindKey catches the exception.
            JsonObject rspObject = rspJson.getJsonObject("dev_bind_rsp");
            int ret = rspObject.getInt("ret");
            String retInfo = rspObject.getString("retInfo");

            // retInfo is the payload on success and the failure reason otherwise.
            if (ret == uSDKErrorConst.RET_USDK_OK.getErrorId()) {
                result.setError(ErrorConst.RET_USDK_OK.toError());
                result.setResult(retInfo);
            } else {
                uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                error.setFailureReason(retInfo);
                result.setError(error);
            }
        } else {
            uSDKError error = ErrorConst.ERR_INTERNAL.toError();
            error.setFailureReason("retInfo is null");
            result.setError(error);
        }
        return result;
    }

    private uSDKError checkBindParams(String uplusId, String devId, String version, boolean isNewQRCode) {
        // Starting from OK means a result equal to RET_USDK_OK signals that every check passed.
        uSDKError error = ErrorConst.RET_USDK_OK.toError();

        if (TextUtils.isEmpty(uplusId) || !uplusId.matches(UPLUS_ID_PATTERN)) {
            uSDKLogger.e("checkParam uplusId <%s> is invalid", uplusId);
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("uplusId = " + uplusId);
        } else {
            if (isNewQRCode) {
                if (!"1.0".equals(version)) {
                    uSDKLogger.e("checkParam version <%s> is invalid", version);
                    error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                    error.setFailureReason("version = " + version);
                } else if (TextUtils.isEmpty(devId)) {
                    uSDKLogger.e("checkParam devId <%s> is invalid", devId);
                    error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                    error.setFailureReason("devId = " + devId);
                }
            } else {
                // Plain codes require an id of letters and digits only.
                if (!isValidDevId(devId)) {
                    uSDKLogger.e("checkParam devId <%s> is invalid", devId);
                    error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                    error.setFailureReason("devId = " + devId);
                }
            }
        }
        return error;
    }

    public static boolean isValidDevId(String devId) {
        boolean result = true;
        if (!TextUtils.isEmpty(devId)) {
            // The id is uppercased first, so lowercase letters pass. Any character outside 0-9 and
            // A-Z fails at once, and an empty id is invalid.
            devId = devId.toUpperCase();
            char currentChar;
            for (int i = 0; i < devId.length(); i++) {
                currentChar = devId.charAt(i);
                if (!((currentChar >= '0' && currentChar <= '9') || (currentChar >= 'A' && currentChar <= 'Z'))) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 判断当前的typeId是否需要进行自定义
     *
     * @param typeId 待判断的id
     * @return true-需要进行自定义,false-typeId为标准typeid,无需自定义
     */
    private boolean isCustomTypeId(String typeId) {
        // An empty id never matches, even if the resource list has an empty item.
        if(TextUtils.isEmpty(typeId)) {
            return false;
        }

        for (String id : this.customTypeIds) {
            // The comparison ignores case on both sides, so "ab12" matches a configured "AB12".
            if(id.toUpperCase().contentEquals(typeId.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    private void fetchDeviceAndNotify(final ICallback<uSDKDevice> callback) {

        // This binds the ids stored by setDeviceIds within the remaining time, and its success or
        // failure goes to the caller through CallbackUtils.
        DeviceBinder.getInstance().bindDeviceWithRetry(getDevId(), getUplusId(), getRemainingTime(), getTraceNode(), new ICallback<uSDKDevice>() {
            @Override
            public void onSuccess(uSDKDevice data) {
                handleDevice(data);
            }

            public void handleDevice(uSDKDevice data) {
                CallbackUtils.successCallback(callback, data);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackUtils.failureCallback(callback, error);
            }
        });
    }

    @Override
    protected void endTrace(int endResultErrorNo) {
        // This closes the trace with the stored device id, and with a null parent node when there
        // is no bind info.
        BindTraceFactory.getInstance().buildQrBindResponse(endResultErrorNo, getDevId(),
                qrCodeBindInfo == null ? null : qrCodeBindInfo.getAppCsNode());
    }

    @Override
    protected void startTrace() {
        TraceNode srNode;
        if (qrCodeBindInfo == null) {
            // Without bind info, an init node is recorded instead of a request node, so the task
            // still has a trace node to end.
            srNode = BindTraceFactory.getInstance().buildQrBindInit(null);
        } else {
            srNode = BindTraceFactory.getInstance().buildQrBindRequest(qrCodeBindInfo.getQRCode(), qrCodeBindInfo.getAppCsNode());
        }
        setTraceNode(srNode);
    }
}
