/*
 * Declares the account operations that the uAccount facade forwards to: login, registration,
 * captcha and code requests, device listing, binding and renaming, logout, and custom requests.
 * Most methods return void and report their result through an IAccountListener. That listener is
 * mostly a raw type, so the payload type is fixed only by the listener the caller declares.
 */
package com.galdarix.uhome.account.auth.spi;

import android.content.Context;
import android.graphics.Bitmap;

import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.model.uwsmodel.DeviceBaseInfo;

import java.util.Map;

public  interface AccountService {
    /**
     * With no captcha, uAccount expects a String result; the captcha overload below reports a
     * RespModel.
     */
    void login(Context context, String id, String password, IAccountListener callbackListener);
    void login(Context context, String id, String password, String captcha, IAccountListener callbackListener);
    /**
     * One of the few methods with a typed listener; the result is a Bitmap.
     */
    void captcha(Context context, IAccountListener<Bitmap> callbackListener);
    void register(Context context, String id, String password, String captcha, IAccountListener callbackListener);
    void applyActivationCode(Context context, String mobile, IAccountListener callbackListener);
    void registerAndlogin(Context context, String password, String activationCode, IAccountListener callbackListener);
    /**
     * The overload that takes mainType and typeId reports a UacDevice array through uAccount.
     */
    void getDeviceList(Context context, IAccountListener callbackListener);
    void logout(Context context, IAccountListener callbackListener);
    void getUserBaseInfo(Context context, IAccountListener callbackListener);
    void getDeviceBaseInfo(Context context, String deviceId, IAccountListener<DeviceBaseInfo> callbackListener);
    /**
     * These getters take no Context and no listener and return their value directly.
     */
    String getAccessToken();
    String getUserId();

    void bindDevice(Context context, String deviceId, String name, String key, IAccountListener callbackListener);

    /**
     * These return a String right away instead of through a listener.
     */
    String modifyPassword(Context context);
    String findPassword(Context context);
    void applyBindMobileCode(Context context, String email, String mobile, IAccountListener callbackListener);
    void bindMobile(Context context, String code, IAccountListener callbackListener);
    void getDeviceList(Context context, String mainType, String typeId, IAccountListener callbackListener);
    void updateNickname(Context context, String deviceId, String nickname, IAccountListener callbackListener);
    void unbindDevice(Context context, String deviceId, IAccountListener callbackListener);

    /**
     * Both forms, a path with a parameter map or a CustomReqInfo, report a String through
     * uAccount.
     */
    void sendCustomRequest(Context context, String path, Map<String, Object> params, IAccountListener callbackListener);
    void sendCustomRequest(Context context, CustomReqInfo reqInfo, IAccountListener<String> callbackListener);
}
