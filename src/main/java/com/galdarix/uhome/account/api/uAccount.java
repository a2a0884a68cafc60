package com.galdarix.uhome.account.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.auth.AccountManager;
import com.galdarix.uhome.account.auth.spi.AccountService;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.RespModel;
import com.galdarix.uhome.account.model.uacmodel.UacDevice;
import com.galdarix.uhome.account.model.uacmodel.UacUserBase;
import com.galdarix.uhome.account.model.uwsmodel.DeviceBaseInfo;

import java.util.Map;

/**
 * Account API entry point; every call is delegated to the account service.
 */
public class uAccount{
    /**
     * Chosen once when the class loads; every instance shares this service, so swapping it means
     * changing AccountManager.
     */
    private static AccountService sAccountService= AccountManager.getInstance();

    /**
     * get account instance
     */
    public static uAccount getSingleInstance() {
        // The holder idiom creates the instance lazily and thread-safely on the first call, with
        // no locking.
        return SingletonHolder.instance;
    }

    /**
     * generate activation code
     * @param context
     * @param mobile
     * @param callbackListener
     */
    public void applyActivationCode(Context context,String mobile, IAccountListener<RespCommonModel> callbackListener){
        // Pairs with registerAndlogin; the activation code sent to this mobile number is what that
        // call consumes.
        sAccountService.applyActivationCode(context,mobile,callbackListener);
    }

    /**
     * user registration and login
     * @param context
     * @param password
     * @param activationCode
     * @param callbackListener
     */
    public void registerAndlogin(Context context,String password, String activationCode, IAccountListener<String> callbackListener){
        // Takes no mobile number, so it depends on an earlier applyActivationCode call for the
        // same account.
        sAccountService.registerAndlogin(context,password,activationCode,callbackListener);
    }

    /**
     * use account to log in
     * @param context
     * @param id
     * @param password
     * @param callbackListener
     */
    public void login(Context context, String id, String password, IAccountListener<String> callbackListener){
        // Listener receives a String, whereas the captcha-based login overload below reports a
        // RespModel.
        sAccountService.login(context,id,password,callbackListener);
    }

    /**
     * register account
     * @param context
     * @param id
     * @param password
     * @param captcha
     * @param callbackListener
     */
    public void register(Context context, String id, String password, String captcha, IAccountListener<RespModel> callbackListener){
        sAccountService.register(context, id, password, captcha, callbackListener);
    }

    /**
     * log in
     * @param context
     * @param id
     * @param password
     * @param captcha
     * @param callbackListener
     */
    public void login(Context context, String id, String password, String captcha, IAccountListener<RespModel> callbackListener){
        // Captcha variant; the captcha value normally comes from the image returned by captcha().
        sAccountService.login(context, id, password, captcha, callbackListener);
    }

    /**
     * get verification code
     * @param context
     * @param callbackListener
     */
    public void captcha(Context context, IAccountListener<Bitmap> callbackListener){
        sAccountService.captcha(context,callbackListener);
    }

    /**
     * get appliance list of the account
     * @param context
     * @param callbackListener
     */
    public void getDeviceList(Context context, IAccountListener<RespModel> callbackListener){
        sAccountService.getDeviceList(context,callbackListener);
    }

    /**
     * log out from account
     * @param context
     * @param callbackListener
     */
    public void logout(Context context,IAccountListener<RespCommonModel> callbackListener){
        sAccountService.logout(context, callbackListener);
    }

    /**
     * get user information
     * @param context
     * @param callbackListener
     */
    public void getUserBaseInfo(Context context, IAccountListener<UacUserBase> callbackListener){
        sAccountService.getUserBaseInfo(context, callbackListener);
    }

    /**
     * get base information of an appliance
     * @param context
     * @param deviceId
     * @param callbackListener
     */
    public void getDeviceBaseInfo(Context context, String deviceId, IAccountListener<DeviceBaseInfo> callbackListener){
        sAccountService.getDeviceBaseInfo(context, deviceId, callbackListener);
    }

    /**
     * modify password of account
     * @param context
     */
    public String modifyPassword(Context context){

       // Synchronous; returns a string directly with no listener, so it runs on the caller's
       // thread.
       return sAccountService.modifyPassword(context);

    }

    /**
     * find forgotten password of account
     * @param context
     */
    public String findPassword(Context context){

        return sAccountService.findPassword(context);

    }

    /**
     * apply for verification code for mobile phone binding
     * @param context
     * @param email
     * @param mobile
     * @param callbackListener
     */
    public void applyBindMobileCode(Context context,String email,String mobile, IAccountListener<RespCommonModel> callbackListener){
        // Must come before bindMobile, which takes only the code that this request sends out.
        sAccountService.applyBindMobileCode(context, email, mobile,callbackListener);
    }

    /**
     * bind mobile phone number
     * @param context
     * @param code
     * @param callbackListener
     */
    public void bindMobile(Context context, String code, IAccountListener<RespCommonModel> callbackListener){
        sAccountService.bindMobile(context, code,callbackListener);
    }

    /**
     * get appliance list filtered by main type and type ID
     * @param context
     * @param mainType
     * @param typeId
     * @param callbackListener
     */
    public void getDeviceList(Context context, String mainType, String typeId, IAccountListener<UacDevice[]> callbackListener){
        // Same name as the unfiltered getDeviceList, but its listener receives UacDevice[] instead
        // of RespModel.
        sAccountService.getDeviceList(context, mainType, typeId, callbackListener);
    }

    /**
     * update appliance nickname
     * @param context
     * @param deviceId
     * @param nickname
     * @param callbackListener
     */
    public void updateNickname(Context context, String deviceId,String nickname, IAccountListener<RespCommonModel> callbackListener){
        sAccountService.updateNickname(context, deviceId, nickname,callbackListener);
    }

    /**
     * bind appliance
     * @param context
     * @param deviceId
     * @param name
     * @param key
     * @param callbackListener
     */
    public void bindDevice(Context context, String deviceId, String name, String key, IAccountListener<RespCommonModel> callbackListener){
        sAccountService.bindDevice(context, deviceId, name, key, callbackListener);
    }

    /**
     * unbind appliance
     * @param context
     * @param deviceId
     * @param callbackListener
     */
    public void unbindDevice(Context context, String deviceId, IAccountListener<RespCommonModel> callbackListener){
        sAccountService.unbindDevice(context, deviceId, callbackListener);
    }

    /**
     * send custom request
     * @param path the request path, like "/openapi/v2/user/logout"
     * @param param request params
     */
    public void sendCustomRequest(Context context, String path, Map<String, Object> param, IAccountListener<String> callbackListener){
        // The path is relative to the service base address, such as one of the openapi paths in
        // Const.
        sAccountService.sendCustomRequest(context, path, param, callbackListener);
    }

    public void sendCustomRequest(Context context, CustomReqInfo reqInfo, IAccountListener<String> callbackListener){
        sAccountService.sendCustomRequest(context, reqInfo, callbackListener);
    }

    /**
     * May be null or stale until a login has succeeded.
     */
    public String getAccessToken(){
        return sAccountService.getAccessToken();
    }

    public String getUserId(){
        return sAccountService.getUserId();
    }

    /**
     * Nested holder class; its static field is initialized only when getSingleInstance first
     * touches it.
     */
    private static class SingletonHolder {
        private static uAccount instance = new uAccount();
    }
}
