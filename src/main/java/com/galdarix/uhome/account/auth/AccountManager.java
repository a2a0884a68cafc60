/*
 * Implements each account operation the same way: check the arguments and login state, reporting
 * any failure to the listener at once, then build a ReqModel with buildReqModel and hand it to
 * uRequestFactory. Replies are parsed by ModelListener into the expected model class, or passed
 * through LoginListener, which records the user id first. Session state lives in volatile fields
 * of the single instance: the token set through setAccessToken, the user id, and the mobile
 * numbers remembered between a code request and the call that uses the code. Headers come from
 * AppConfig, filled from manifest meta-data the first time a context is passed.
 */
package com.galdarix.uhome.account.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.galdarix.library.common.util.ClientIdUtil;
import com.galdarix.library.json.JsonHelper;
import com.galdarix.uhome.account.api.Const;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.RetInfoContent;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uRequestFactory;
import com.galdarix.uhome.account.auth.spi.AccountService;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.RespModel;
import com.galdarix.uhome.account.model.uacmodel.UacUserBase;
import com.galdarix.uhome.account.model.uwsmodel.DeviceBaseInfo;
import com.galdarix.uhome.account.okhttp.uAccountRequest;
import com.galdarix.uhome.account.util.AppConfig;
import com.galdarix.uhome.account.util.AppUtils;
import com.galdarix.uhome.account.util.StringValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * The account service behind uAccount. Each call is checked, built into a request (a path under
 * {@link Const#MAIN_URL}, the common headers and a JSON body) and sent through uRequestFactory;
 * the reply is handed to the listener in the type it expects. Keeps the access token and user id
 * of the session.
 */
public class AccountManager implements AccountService {

    /**
     * Timeout of the account requests, in seconds.
     */
    private static final long REQUEST_TIMEOUT_SECONDS = 15;

    /**
     * Null until setAccessToken is called and cleared by a successful logout; every call guarded
     * by isLoggedOut fails locally while it is empty.
     */
    private volatile String accessToken;
    /**
     * Set from login and base-info replies and cleared on logout; a login reply that does not
     * parse sets it to null.
     */
    private volatile String userId;

    /**
     * Mobile number of the last activation code request; registerAndlogin registers it.
     */
    private volatile String activationMobile;

    /**
     * Mobile number of the last bind-mobile code request; bindMobile binds it.
     */
    private volatile String bindingMobile;

    /**
     * Private, so Holder.INSTANCE is the only instance and all callers share the session fields.
     */
    private AccountManager() {
    }

    /**
     * The instance is created once, on the first call, when Holder is initialized.
     */
    public static AccountManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Set from the accessToken header of each reply that carries one.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void login(Context context, String id, String password, IAccountListener callbackListener) {
        // Each check reports its own failure through onResponseFailed and the method returns, so
        // the listener hears of at most one missing argument; loginId is checked before password.
        if (isEmptyParam(id, RetInfoContent.LOGINID_ISNULL, callbackListener)
                || isEmptyParam(password, RetInfoContent.PAS_ISNULL, callbackListener)) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("loginId", id);
        body.put("password", password);
        // LoginListener takes the user id from the reply, then hands the raw reply text on, not a
        // parsed model.
        sendRequest(context, Const.LOGIN_URL, Const.HTTP_REQUEST_TYPE_POST, body, new LoginListener(callbackListener));
    }

    @Override
    public void login(Context context, String id, String password, String captcha, IAccountListener callbackListener) {
        if (isEmptyParam(id, RetInfoContent.LOGINID_ISNULL, callbackListener)
                || isEmptyParam(password, RetInfoContent.PAS_ISNULL, callbackListener)) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("loginId", id);
        body.put("password", password);
        // captcha is not checked: a null captcha is dropped from the body by JsonHelper, while an
        // empty one is sent as "".
        body.put("captcha", captcha);
        // LoginListener wraps a ModelListener here, so after the user id is taken the reply is
        // parsed again into RespModel before the caller gets it; text that does not parse ends in
        // onResponseFailed.
        sendRequest(context, Const.LOGIN_URL_GEA, Const.HTTP_REQUEST_TYPE_POST, body,
                new LoginListener(new ModelListener<>(RespModel.class, callbackListener)));
    }

    @Override
    public void captcha(Context context, final IAccountListener<Bitmap> callbackListener) {
        // A null body makes buildReqModel send no JSON body, and sendRequestPic delivers the reply
        // as bytes rather than text.
        ReqModel reqModel = buildReqModel(context, Const.CAPTCHA_URL, Const.HTTP_REQUEST_TYPE_POST, null);
        uRequestFactory.getSingleInstance().sendRequestPic(reqModel, new IAccountListener<Object>() {
            @Override
            public void onResponseSuccess(Object response) {
                byte[] bytes = (byte[]) response;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // decodeByteArray returns null for bytes that are not an image, which is reported
                // as an invalid response rather than as a success with null.
                if (bitmap == null) {
                    callbackListener.onResponseFailed(invalidResponse());
                } else {
                    callbackListener.onResponseSuccess(bitmap);
                }
            }

            @Override
            public void onResponseFailed(RespCommonModel respCommonModel) {
                callbackListener.onResponseFailed(respCommonModel);
            }

            @Override
            public void onHttpError(RespCommonModel respCommonModel) {
                callbackListener.onHttpError(respCommonModel);
            }
        });
    }

    @Override
    public void register(Context context, String id, String password, String captcha, IAccountListener callbackListener) {
        // Unlike login, the password must also pass StringValidator.isValidPassword before
        // anything is sent.
        if (isEmptyParam(id, RetInfoContent.LOGINID_ISNULL, callbackListener)
                || isInvalidPassword(password, callbackListener)) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("loginId", id);
        body.put("password", password);
        body.put("captcha", captcha);
        sendRequest(context, Const.REGISTER_URL, Const.HTTP_REQUEST_TYPE_POST, body,
                new ModelListener<>(RespModel.class, callbackListener));
    }

    @Override
    public void applyActivationCode(Context context, String mobile, IAccountListener callbackListener) {
        if (isEmptyParam(mobile, RetInfoContent.MOBILE_ISNULL, callbackListener)) {
            return;
        }
        // Stored once the mobile check passes and before the request is sent, so it is kept even
        // if the request then fails; a later call replaces it.
        activationMobile = mobile;
        Map<String, Object> body = new HashMap<>();
        body.put("mobile", mobile);
        sendRequest(context, Const.ACTIVATION_CODE, Const.HTTP_REQUEST_TYPE_POST, body,
                new ModelListener<>(RespCommonModel.class, callbackListener));
    }

    @Override
    public void registerAndlogin(Context context, String password, String activationCode, IAccountListener callbackListener) {
        // The mobile number is not a parameter: it is the one given to the last
        // applyActivationCode, read once into a local so the check and the body see the same
        // value.
        String mobile = activationMobile;
        // Without an earlier applyActivationCode this fails locally with its own message, before
        // the password is checked.
        if (TextUtils.isEmpty(mobile)) {
            callbackListener.onResponseFailed(invalidParam(RetInfoContent.REGISTR_MOBILE_ISNULL_CONTENT));
            return;
        }
        if (isInvalidPassword(password, callbackListener)
                || isEmptyParam(activationCode, RetInfoContent.ACTIVATIONCODE_ISNULL, callbackListener)) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("mobile", mobile);
        body.put("password", password);
        body.put("activationCode", activationCode);
        // A successful reply sets userId just as a login does.
        sendRequest(context, Const.REGISTE_RAND_LOGIN, Const.HTTP_REQUEST_TYPE_POST, body,
                new LoginListener(callbackListener));
    }

    @Override
    public void getDeviceList(Context context, IAccountListener callbackListener) {
        // Device calls need a token; with none, the listener gets onResponseFailed and nothing is
        // sent.
        if (isLoggedOut(callbackListener)) {
            return;
        }
        // GET with a null body, so no JSON body is built.
        sendRequest(context, Const.DEVICELIST_URL_GEA, Const.HTTP_REQUEST_TYPE_GET, null,
                new ModelListener<>(RespModel.class, callbackListener));
    }

    @Override
    public void logout(Context context, IAccountListener callbackListener) {
        if (isLoggedOut(callbackListener)) {
            return;
        }
        // An empty map, not null, so the request still carries the JSON body {}.
        sendRequest(context, Const.LOGOUT, Const.HTTP_REQUEST_TYPE_POST, new HashMap<String, Object>(),
                new ModelListener<RespCommonModel>(RespCommonModel.class, callbackListener) {
                    @Override
                    protected void handleModel(RespCommonModel model) {
                        // Cleared only after the reply parses as RespCommonModel, and before the
                        // listener is told, so code run from onResponseSuccess already sees no
                        // token; a failed logout keeps the session.
                        accessToken = null;
                        userId = null;
                        super.handleModel(model);
                    }
                });
    }

    @Override
    public void getUserBaseInfo(Context context, IAccountListener callbackListener) {
        if (isLoggedOut(callbackListener)) {
            return;
        }
        sendRequest(context, Const.GET_BASE, Const.HTTP_REQUEST_TYPE_POST, new HashMap<String, Object>(),
                new ModelListener<UacUserBase>(UacUserBase.class, callbackListener) {
                    @Override
                    protected void handleModel(UacUserBase model) {
                        // Replaces the stored user id with the reply's, again before the listener
                        // is called.
                        userId = model.getUserId();
                        super.handleModel(model);
                    }
                });
    }

    @Override
    public void getDeviceBaseInfo(Context context, String deviceId, IAccountListener<DeviceBaseInfo> callbackListener) {
        // The token is checked before the device id, so a logged-out call with no id reports the
        // token failure.
        if (isLoggedOut(callbackListener)
                || isEmptyParam(deviceId, RetInfoContent.DEVICEID_ISNULL, callbackListener)) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        sendRequest(context, Const.GET_BASE_INFO, Const.HTTP_REQUEST_TYPE_POST, body,
                new ModelListener<>(DeviceBaseInfo.class, callbackListener));
    }

    @Override
    public void bindDevice(Context context, String deviceId, String name, String key, IAccountListener callbackListener) {
        // Checks run in order and stop at the first failure: token, device id, name, then key.
        if (isLoggedOut(callbackListener)
                || isEmptyParam(deviceId, RetInfoContent.DEVICEID_ISNULL, callbackListener)
                || isEmptyParam(name, RetInfoContent.NAME_ISNULL, callbackListener)
                || isEmptyParam(key, RetInfoContent.BindKEY_ISNULL, callbackListener)) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        body.put("name", name);
        body.put("key", key);
        sendRequest(context, Const.BIND_DEVICES, Const.HTTP_REQUEST_TYPE_POST, body,
                new ModelListener<>(RespCommonModel.class, callbackListener));
    }

    /**
     * @return the web page where the user changes the password
     */
    @Override
    public String modifyPassword(Context context) {
        // No request is made; the page address comes straight from Const.
        return Const.MODIFY_PAS;
    }

    /**
     * @return the web page where the user resets a forgotten password
     */
    @Override
    public String findPassword(Context context) {
        return Const.RESET_PAS;
    }

    @Override
    public void applyBindMobileCode(Context context, String email, String mobile, IAccountListener callbackListener) {
        if (isLoggedOut(callbackListener)
                || isEmptyParam(mobile, RetInfoContent.MOBILE_ISNULL, callbackListener)) {
            return;
        }
        // Stored for bindMobile, which sends this number with the code; email is not checked, and
        // a null email is left out of the body.
        bindingMobile = mobile;
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("mobile", mobile);
        sendRequest(context, Const.SEND_BIND_MOBILE_CODE, Const.HTTP_REQUEST_TYPE_POST, body,
                new ModelListener<>(RespCommonModel.class, callbackListener));
    }

    @Override
    public void bindMobile(Context context, String code, IAccountListener callbackListener) {
        if (isLoggedOut(callbackListener)) {
            return;
        }
        // As in registerAndlogin, the number comes from the last applyBindMobileCode call; the
        // code itself is not checked, and a null code is dropped from the body.
        String mobile = bindingMobile;
        if (TextUtils.isEmpty(mobile)) {
            callbackListener.onResponseFailed(invalidParam(RetInfoContent.BIND_MOBILE_ISNULL_CONTENT));
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("mobile", mobile);
        body.put("code", code);
        sendRequest(context, Const.BIND_MOBILE, Const.HTTP_REQUEST_TYPE_POST, body,
                new ModelListener<>(RespCommonModel.class, callbackListener));
    }

    @Override
    public void getDeviceList(Context context, String mainType, String typeId, IAccountListener callbackListener) {
        if (isLoggedOut(callbackListener)) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        // Null filters are sent as empty strings so both keys are always in the body, since
        // JsonHelper would drop a null.
        body.put("mainType", mainType == null ? "" : mainType);
        body.put("typeId", typeId == null ? "" : typeId);
        sendRequest(context, Const.DEVICELIST_URL, Const.HTTP_REQUEST_TYPE_POST, body,
                new ModelListener<RespModel>(RespModel.class, callbackListener) {
                    @Override
                    protected void handleModel(RespModel model) {
                        // Only the device list is handed on, not the whole RespModel, so this
                        // listener receives a different type than the one-argument getDeviceList
                        // gives.
                        listener.onResponseSuccess(model.getDevices());
                    }
                });
    }

    @Override
    public void updateNickname(Context context, String deviceId, String nickname, IAccountListener callbackListener) {
        // An empty nickname reports the same message as an empty name.
        if (isLoggedOut(callbackListener)
                || isEmptyParam(deviceId, RetInfoContent.DEVICEID_ISNULL, callbackListener)
                || isEmptyParam(nickname, RetInfoContent.NAME_ISNULL, callbackListener)) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        body.put("nickname", nickname);
        sendRequest(context, Const.UPDATE_NICKNAME, Const.HTTP_REQUEST_TYPE_POST, body,
                new ModelListener<>(RespCommonModel.class, callbackListener));
    }

    @Override
    public void unbindDevice(Context context, String deviceId, IAccountListener callbackListener) {
        if (isLoggedOut(callbackListener)
                || isEmptyParam(deviceId, RetInfoContent.DEVICEID_ISNULL, callbackListener)) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        sendRequest(context, Const.UNBIND_DEVICES, Const.HTTP_REQUEST_TYPE_POST, body,
                new ModelListener<>(RespCommonModel.class, callbackListener));
    }

    @Override
    public void sendCustomRequest(Context context, String path, Map<String, Object> params, IAccountListener callbackListener) {
        // The path is appended to Const.MAIN_URL; the reply goes to the caller's listener as
        // delivered, with no ModelListener parsing it, and null params send no body.
        if (isEmptyParam(path, RetInfoContent.URL_ISNULL, callbackListener)) {
            return;
        }
        sendRequest(context, path, Const.HTTP_REQUEST_TYPE_POST, params, callbackListener);
    }

    /**
     * Sends the request to its own URL with its own token; its headers are added to the common
     * ones. The reply body is handed on as a String.
     */
    @Override
    public void sendCustomRequest(Context context, CustomReqInfo reqInfo, IAccountListener<String> callbackListener) {
        // A null reqInfo is reported the same way as an empty URL.
        if (isEmptyParam(reqInfo == null ? null : reqInfo.getUrl(), RetInfoContent.URL_ISNULL, callbackListener)) {
            return;
        }
        // isNotUwsType decides whether the appKey header is added; the token is the one in
        // reqInfo, not the session token.
        Map<String, String> headers = buildHeaders(context, reqInfo.getToken(), reqInfo.isNotUwsType());
        if (reqInfo.getHeaders() != null) {
            // Caller headers go in last, so they replace common headers of the same name; a custom
            // timestamp, for example, overrides AppUtils.getTimestamp().
            headers.putAll(reqInfo.getHeaders());
        }
        ReqModel reqModel = new ReqModel();
        // The URL is used whole, not joined to MAIN_URL.
        reqModel.setUrl(reqInfo.getUrl());
        reqModel.setHeaders(headers);
        // A null body gives null text, since toJson returns null for null.
        reqModel.setBodys(JsonHelper.toJson(reqInfo.getBody()));
        reqModel.setHttps(reqInfo.isHttps());
        reqModel.setRequestType(reqInfo.getRequestType().name());
        reqModel.setTimeout(reqInfo.getTimeout());
        uRequestFactory.getSingleInstance().sendRequest(reqModel, callbackListener);
    }

    private void sendRequest(Context context, String path, String requestType, Map<String, Object> body,
                             IAccountListener listener) {
        // Every request of this class goes out here except the captcha, which uses sendRequestPic,
        // and the CustomReqInfo request.
        uRequestFactory.getSingleInstance().sendRequest(buildReqModel(context, path, requestType, body), listener);
    }

    private ReqModel buildReqModel(Context context, String path, String requestType, Map<String, Object> body) {
        ReqModel reqModel = new ReqModel();
        reqModel.setUrl(Const.MAIN_URL + path);
        // Always the session token, and with openApi true the appKey header as well.
        reqModel.setHeaders(buildHeaders(context, accessToken, true));
        // Body text is JsonHelper output, e.g. {"loginId":"a","password":"b"}; key order follows
        // the HashMap's iteration, not the order of the put calls.
        reqModel.setBodys(body == null ? null : JsonHelper.toJson(body));
        reqModel.setHttps(Const.IS_HTTPS);
        reqModel.setRequestType(requestType);
        reqModel.setTimeout(REQUEST_TIMEOUT_SECONDS);
        return reqModel;
    }

    /**
     * Common headers of the app and the client; the openapi hosts also take the app key. Empty
     * values are left out.
     */
    private Map<String, String> buildHeaders(Context context, String token, boolean openApi) {
        AppConfig config = loadConfig(context);
        // A fresh map on each call, so the CustomReqInfo request can add its own headers to it.
        Map<String, String> headers = new HashMap<>();
        putHeader(headers, "appId", config.getAppId());
        if (openApi) {
            putHeader(headers, "appKey", config.getAppKey());
        }
        putHeader(headers, "appVersion", config.getAppVersion());
        putHeader(headers, "clientId", config.getClientId());
        putHeader(headers, "sequenceId", Const.APP_SEQUENCEID);
        // Taken per request, when the ReqModel is built.
        putHeader(headers, "timestamp", AppUtils.getTimestamp());
        putHeader(headers, "language", Const.APP_LANGUAGE);
        putHeader(headers, "timezone", Const.APP_TIMEZONE);
        // A null or empty token means no token header, which is how requests go out before login.
        putHeader(headers, uAccountRequest.KEY_ACCESS_TOKEN, token);
        return headers;
    }

    private static void putHeader(Map<String, String> headers, String name, String value) {
        // TextUtils.isEmpty treats null and "" alike, so neither becomes a header.
        if (!TextUtils.isEmpty(value)) {
            headers.put(name, value);
        }
    }

    /**
     * Fills the app config from the manifest meta-data the first time a context is at hand.
     */
    private static AppConfig loadConfig(Context context) {
        AppConfig config = AppConfig.getInstance();
        // An empty appId marks a config not yet loaded; a null context skips loading, and the
        // config is returned as it stands, possibly still empty.
        if (context != null && TextUtils.isEmpty(config.getAppId())) {
            // Stores the application context, so the shared config does not hold on to an Activity
            // passed in.
            config.setContext(context.getApplicationContext());
            config.setAppId(AppUtils.getMetaString(context, Const.APP_ID));
            config.setAppKey(AppUtils.getMetaString(context, Const.APP_KEY));
            config.setAppVersion(AppUtils.getVersionName(context, context.getPackageName()));
            config.setClientId(ClientIdUtil.getClientId(context));
            config.isConfigValid();
        }
        return config;
    }

    private boolean isLoggedOut(IAccountListener listener) {
        // Checks only that a token is held, not that the server still accepts it.
        if (TextUtils.isEmpty(accessToken)) {
            listener.onResponseFailed(invalidParam(RetInfoContent.TOKEN_INVALID_PARAM_CONTENT));
            return true;
        }
        return false;
    }

    private static boolean isEmptyParam(String value, String paramName, IAccountListener listener) {
        if (StringValidator.isNullOrEmpty(value)) {
            // The message is the parameter's text followed by the common invalid-parameter text;
            // the true result lets callers chain checks with || and stop at the first failure.
            listener.onResponseFailed(invalidParam(paramName + RetInfoContent.INVALID_PARAM_CONTENT));
            return true;
        }
        return false;
    }

    private static boolean isInvalidPassword(String password, IAccountListener listener) {
        if (isEmptyParam(password, RetInfoContent.PAS_ISNULL, listener)) {
            return true;
        }
        // An empty password gets the empty-parameter message; a non-empty one that fails the
        // validator gets the separate invalid-password message.
        if (!StringValidator.isValidPassword(password)) {
            listener.onResponseFailed(invalidParam(RetInfoContent.PAS_INVALID_PARAM_CONTENT));
            return true;
        }
        return false;
    }

    private static RespCommonModel invalidParam(String retInfo) {
        // All local check failures share the code Const.RETCODE_INVALID_PARAM and differ only in
        // retInfo.
        return new RespCommonModel(Const.RETCODE_INVALID_PARAM, retInfo);
    }

    private static RespCommonModel invalidResponse() {
        // Used when a reply arrived but could not be turned into the expected model or image.
        return new RespCommonModel(String.valueOf(Const.ERR_USDK_INVALID_RESP),
                RetInfoContent.ERR_USDK_INVALID_RESP_CONTENT);
    }

    /**
     * Parses the reply body into the model the listener expects.
     */
    private static class ModelListener<T> implements IAccountListener<Object> {
        private final Class<T> modelClass;
        /**
         * Protected so subclasses can hand on something other than the model, as the filtered
         * device-list listener does.
         */
        protected final IAccountListener listener;

        ModelListener(Class<T> modelClass, IAccountListener listener) {
            this.modelClass = modelClass;
            this.listener = listener;
        }

        @Override
        public void onResponseSuccess(Object response) {
            // The reply is expected as a String; fromJson gives null for text that is not a JSON
            // object of this shape, which becomes onResponseFailed instead of a success.
            T model = JsonHelper.fromJson((String) response, modelClass);
            if (model == null) {
                listener.onResponseFailed(invalidResponse());
            } else {
                handleModel(model);
            }
        }

        /**
         * Overridden to update session state or change what is delivered; an override either calls
         * super or tells the listener itself.
         */
        protected void handleModel(T model) {
            listener.onResponseSuccess(model);
        }

        @Override
        public void onResponseFailed(RespCommonModel respCommonModel) {
            listener.onResponseFailed(respCommonModel);
        }

        @Override
        public void onHttpError(RespCommonModel respCommonModel) {
            listener.onHttpError(respCommonModel);
        }
    }

    /**
     * Keeps the user id of a login reply, then hands the reply on as it came.
     */
    private class LoginListener extends ModelListener<UacUserBase> {

        /**
         * Non-static, unlike ModelListener, because it writes the outer instance's userId.
         */
        LoginListener(IAccountListener listener) {
            super(UacUserBase.class, listener);
        }

        @Override
        public void onResponseSuccess(Object response) {
            // Parsed only to read the user id; a reply that does not parse still goes on as a
            // success and leaves userId null.
            UacUserBase user = JsonHelper.fromJson((String) response, UacUserBase.class);
            userId = user == null ? null : user.getUserId();
            listener.onResponseSuccess(response);
        }
    }

    private static class Holder {
        /**
         * Initialized the first time getInstance reads it.
         */
        private static final AccountManager INSTANCE = new AccountManager();
    }
}
