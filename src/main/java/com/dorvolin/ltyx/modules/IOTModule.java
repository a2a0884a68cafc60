/*
 * Exposes a device SDK to Weex JavaScript: JS calls start the SDK, connect it to the cloud with
 * user credentials, provision devices onto Wi-Fi by smart-link or soft-AP, and then bind, connect,
 * read, write and unbind devices by ID. Most methods parse a JSON string argument, feed the values
 * into SDK builders, make an asynchronous SDK call and answer through a JSCallback with a map
 * whose "status" is "success" or "failure". Every device-level method first finds the device in
 * the SDK's current device list through getDeviceWithDeviceId, so it fails unless that list
 * already holds the ID. After connectDevice succeeds, device changes reach JS as global events
 * rather than callbacks. shareDeviceDelete is separate from the SDK and sends an HTTP DELETE on
 * its own thread.
 */
package com.dorvolin.ltyx.modules;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.galdarix.uhome.usdk.api.DeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKReadAttributeCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKLogLevelConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKStartOptions;
import com.galdarix.uhome.usdk.api.uSDKUserInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.ISoftApResultCallback;
import com.galdarix.uhome.usdk.bind.SmartLinkBindInfo;
import com.galdarix.uhome.usdk.bind.SoftApBindInfo;
import com.dorvolin.ltyx.dialog.SmartConfigDialog;
import com.dorvolin.ltyx.utils.WifiUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

@WeexModule(name = "IOTModule")
public class IOTModule extends WXModule {

    /**
     * The three SDK objects are process-wide singletons taken when the module is constructed, so
     * every module instance shares one connection state, one device list and one binding engine.
     */
    private uSDKManager uSDKMgr = uSDKManager.getSingleInstance();
    private uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
    private Binding bindUtil = Binding.getSingleInstance();
    /**
     * Replaced on every smartLinkConfig call and dismissed from that call's success or failure
     * handler, so it only ever refers to the most recent provisioning attempt.
     */
    private SmartConfigDialog configProgressDialog = null;

    //获取SDK连接状态
    @JSMethod
    public void getLoginState(JSCallback callback) {
        // The state is read synchronously. JS receives the enum's ordinal, so the numbers JS
        // checks depend on the declaration order of the SDK enum.
        if (callback != null) {
            HashMap  respMap = new HashMap();
            respMap.put("status",deviceManager.getCloudConnectionState().ordinal());
            callback.invoke(respMap);
        }
    }

    //获取SDK的运行状态
    @JSMethod
    public void getSDKState(JSCallback callback) {
        if (callback != null) {
            HashMap  respMap = new HashMap();
            // Like getLoginState, this sends an ordinal, here of the SDK run state.
            respMap.put("status",uSDKMgr.getSDKState().ordinal());
            callback.invoke(respMap);
        }
    }

    //SDK登录
    @JSMethod
    public void Login(String data, final JSCallback callback) {

        String userID="";
        String userToken="";
        // Missing data or malformed JSON leaves both credentials as empty strings and the
        // exception is swallowed, so connectToCloud still runs and any problem shows up only
        // through onFailure. For example, data {"userID":"u1"} gives userID "u1" and userToken "",
        // because optString returns "" for a missing key.
        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject jo = new JSONObject(data);

                userID  = jo.optString("userID");
                userToken  = jo.optString("userToken");

            }
            catch (Exception e){

            }
        }



        uSDKUserInfo userInfo = new uSDKUserInfo.Builder().setUserID(userID).setUserToken(userToken).build();
        // The result arrives asynchronously through the SDK callback, never from this method's
        // return.
        deviceManager.connectToCloud(userInfo, new ICallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                if (callback != null) {
                    HashMap  respMap = new HashMap();
                    respMap.put("status","success");
                    callback.invoke(respMap);
                }
            }

            @Override
            public void onFailure(uSDKError result) {
                if (callback != null) {
                    HashMap  respMap = new HashMap();
                    respMap.put("status","failure");
                    // Reason and description are joined with no separator, so JS gets one combined
                    // string.
                    respMap.put("error",result.getFailureReason() + result.getDescription());
                    callback.invoke(respMap);
                }
            }});
    }

    //SDK登出
    @JSMethod
    public void LogoutCallback(final JSCallback callback) {
        // Ends the cloud session that Login opened and reports the SDK outcome in the same map
        // shape.
        deviceManager.disconnectToCloud(new ICallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                if(callback != null) {
                    HashMap  respMap = new HashMap();
                    respMap.put("status","success");
                    callback.invoke(respMap);
                }
            }

            @Override
            public void onFailure(uSDKError result) {
                if(callback != null) {
                    HashMap  respMap = new HashMap();
                    respMap.put("status","failure");
                    respMap.put("error",result.getFailureReason() + result.getDescription());
                    callback.invoke(respMap);
                }
            }});
    }

    //获取 客户端唯一ID
    @JSMethod
    public void getClientID(JSCallback callback) {
        if (callback != null) {
            // Unlike the other methods, this passes the bare client-ID string rather than a status
            // map.
            callback.invoke(uSDKMgr.getClientId());
        }
    }

    @JSMethod
    public void initIOT(String data, final JSCallback callback) {

        String appId="";
        String appKey="";
        // Parsed the same way as in Login: bad or missing JSON leaves appId and appKey as "" and
        // startSDK is still called.
        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject jo = new JSONObject(data);

                appId  = jo.optString("appId");
                appKey  = jo.optString("appKey");

            }
            catch (Exception e){

            }
        }

        // Sets debug-level logging before the SDK starts, on every initIOT call. The log
        // callback's result is ignored.
        uSDKMgr.initLog(uSDKLogLevelConst.USDK_LOG_DEBUG, false, new IuSDKCallback() {

            @Override
            public void onCallback(uSDKErrorConst ret) {

            }
        });

        // Features are set to none and the region is fixed to the China IDC area. Only appId and
        // appKey come from JS.
        uSDKStartOptions startOptions = new uSDKStartOptions.Builder()
                .setAppID(appId).setAppKey(appKey).setFeatures(uSDKManager.SDK_FEATURE_NONE).setArea(uSDKManager.IDC_AREA_CHINA)
                .build();
        // JS hears about success or failure only when the SDK calls back, which may be well after
        // initIOT returns.
        uSDKMgr.startSDK(startOptions, new ICallback<Void>() {

            @Override
            public void onSuccess(Void v) {
                if(callback != null) {
                    HashMap  respMap = new HashMap();
                    respMap.put("status","success");
                    callback.invoke(respMap);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if(callback != null) {
                    HashMap  respMap = new HashMap();
                    respMap.put("status","failure");
                    respMap.put("error",error.getFailureReason() + error.getDescription());
                    callback.invoke(respMap);
                }
            }
        });
    }

    /**
     * Three callbacks are used: callback receives repeated progress updates, and success and
     * failure each receive the single final outcome through a one-shot invoke.
     */
    @JSMethod
    public void smartLinkConfig(String data, final JSCallback callback, final JSCallback success, final JSCallback failure) {


        String wifiName="";
        String wifiPass="";
        // The JSON keys are "ssid" and "password". Parse errors leave both as "" and provisioning
        // is still attempted.
        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject jo = new JSONObject(data);

                wifiName  = jo.optString("ssid");
                wifiPass  = jo.optString("password");

            }
            catch (Exception e){

            }
        }

        // Built with the page's UI context. It is dismissed in both final handlers below,
        // whichever one runs.
        configProgressDialog = new SmartConfigDialog(mWXSDKInstance.getUIContext());

        // Smart-link binding uses a timeout value of 60 with security off. Compare softApConfig,
        // which uses 180.
        SmartLinkBindInfo smartLinkBindInfo = new SmartLinkBindInfo.Builder()
                .routerInfo(wifiName, wifiPass).timeout(60)
                .security(false).build();
        bindUtil.bindDeviceBySmartLink(smartLinkBindInfo, new IBindResultCallback<uSDKDevice>() {
            @Override
            public void notifyProgress(BindProgress bindProgress, String devId, String uplusId) {
                // Kept alive, as in softApConfig, so each progress step reaches JS.
                if(callback != null) {
                    HashMap  respMap = new HashMap();
                    respMap.put("status","progress");
                    respMap.put("bindProgress",bindProgress.getStateDescription());
                    callback.invokeAndKeepAlive(respMap);
                }
            }

            @Override
            public void onSuccess(uSDKDevice bindedDevice) {
                // Dismisses whichever dialog the field holds when this runs. That is this call's
                // dialog only if smartLinkConfig has not been called again in the meantime.
                configProgressDialog.dismiss();
                if(success != null) {
                    HashMap  respMap = new HashMap();
                    respMap.put("status","success");
                    // Only the device ID goes back to JS. JS later passes it to the ID-based
                    // methods, which find the device again in the SDK list.
                    respMap.put("device",bindedDevice.getDeviceId() );
                    success.invoke(respMap);
                }
            }

            @Override
            public void onFailure(uSDKError errInfo) {
                configProgressDialog.dismiss();
                if(failure != null) {
                    HashMap  respMap = new HashMap();
                    respMap.put("status","failure");
                    respMap.put("error",errInfo.getFailureReason() + errInfo.getDescription() );
                    failure.invoke(respMap);
                }
            }
        });
    }


    /**
     * The stop runs without waiting for a result. Its outcome is ignored and JS gets no callback.
     */
    @JSMethod
    public void stopSDK() {

        uSDKMgr.stopSDK(new IuSDKCallback() {
            @Override
            public void onCallback(uSDKErrorConst uSDKErrorConst) {
            }
        });
    }

    @JSMethod
    public void bindDevice(String deviceID, final JSCallback callback) {

        // A null result means the SDK's current list has no device with this ID.
        final uSDKDevice device = getDeviceWithDeviceId(deviceID);
        if(device == null) {
            if(callback != null) {
                HashMap  respMap = new HashMap();
                respMap.put("status","failure");
                // This branch uses the key "errorMsg", while SDK failures below use "error", so JS
                // has to check both keys.
                respMap.put("errorMsg","暂无设备");
                callback.invoke(respMap);
            }
        }else {


            // The device ID is passed again as the second argument, with a timeout value of 60.
            deviceManager.bindDevice(device, deviceID, 60, new IuSDKCallback() {

                @Override
                public void onCallback(uSDKErrorConst resultCode) {
                    if (uSDKErrorConst.RET_USDK_OK == resultCode) {


                        // Success is reported before connectNeedProperties starts, and that
                        // connect's result is ignored. JS success here therefore means only that
                        // the bind succeeded.
                        if(callback != null) {
                            HashMap  respMap = new HashMap();
                            respMap.put("status","success");
                            callback.invoke(respMap);
                        }

                        device.connectNeedProperties(new IuSDKCallback() {
                            @Override
                            public void onCallback(uSDKErrorConst resultCode) {

                            }
                        });


                    } else {
                        if(callback != null) {
                            HashMap  respMap = new HashMap();
                            respMap.put("status","failure");
                            // The SDK result code is turned into an error object to build the
                            // message, in the same reason-plus-description format used elsewhere.
                            respMap.put("error",resultCode.toError().getFailureReason() + resultCode.toError().getDescription() );
                            callback.invoke(respMap);
                        }
                    }
                }
            });

        }



    }

    @JSMethod
    public void unBindDevice(String deviceID, final JSCallback callback) {

        final uSDKDevice device = getDeviceWithDeviceId(deviceID);
        if(device == null) {
            if(callback != null) {
                HashMap  respMap = new HashMap();
                respMap.put("status","failure");
                respMap.put("errorMsg","暂无设备");
                callback.invoke(respMap);
            }
        }else {
            // Unbinding uses the same timeout value of 60 as binding.
            deviceManager.unbindDevice(device, 60, new IuSDKCallback() {

                @Override
                public void onCallback(uSDKErrorConst resultCode) {
                    // A single map is built, and the result code decides whether it gets a success
                    // status or a failure status with an error.
                    if(callback != null) {
                        HashMap  respMap = new HashMap();
                        if (uSDKErrorConst.RET_USDK_OK == resultCode) {
                            respMap.put("status","success");
                        } else {
                            respMap.put("status","failure");
                            respMap.put("error",resultCode.toError().getFailureReason() + resultCode.toError().getDescription() );
                        }
                        callback.invoke(respMap);
                    }
                }
            });
        }
    }

    /**
     * Searches a fresh device list from the SDK on each call and returns the first device whose ID
     * is equal, or null. A null deviceId never matches, because equals(null) is false, so it
     * yields null just like an empty list does.
     */
    private uSDKDevice getDeviceWithDeviceId(String deviceId) {
        ArrayList<uSDKDevice> deviceArray = deviceManager.getDeviceList();
        if(deviceArray.size()>0) {
            for(int i=0;i< deviceArray.size();i++) {
                if (deviceArray.get(i).getDeviceId().equals(deviceId)) {
                    return deviceArray.get(i);
                }
            }
            return null;
        }else{
            return null;
        }
    }

    @JSMethod
    public void fecthSSID(JSCallback callback) {
        // Reads the current Wi-Fi name through WifiUtils. A null or empty name becomes a failure
        // map with an "error" message.
        String wifiName = WifiUtils.getWifiTitle(mWXSDKInstance.getUIContext());
        if (TextUtils.isEmpty(wifiName)) {

            HashMap  respMap = new HashMap();
            respMap.put("status","failure");
            respMap.put("error","未获取到wifi名称" );
            callback.invoke(respMap);
        }else{
            HashMap  respMap = new HashMap();
            respMap.put("status","success");
            respMap.put("ssid",wifiName);
            callback.invoke(respMap);
        }
    }

    @JSMethod
    public void connectDevice(String deviceId, final JSCallback callback) {

        // The lookup has to succeed before any connection attempt. An unknown ID gets the same
        // "errorMsg" failure as bindDevice.
        final uSDKDevice device = getDeviceWithDeviceId(deviceId);
        if(device == null) {

            if(callback != null) {
                HashMap  respMap = new HashMap();
                respMap.put("status","failure");
                respMap.put("errorMsg","暂无设备");
                callback.invoke(respMap);
            }
        }else{
            device.connectNeedProperties(new IuSDKCallback() {
                @Override
                public void onCallback(uSDKErrorConst resultCode) {

                    // The listener is installed only after the connection succeeds, and it is set
                    // before JS is told success. Events can therefore fire as soon as JS hears
                    // back.
                    if (uSDKErrorConst.RET_USDK_OK == resultCode) {

                        device.setDeviceListener(new DeviceListener() {
                            @Override
                            public void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> list) {

                                // The alarm list passed in is not used. A full snapshot of the
                                // device's current attributes goes out under the same
                                // "DeviceUpdateAttribute" event as attribute changes, so JS cannot
                                // tell the two apart.
                                HashMap<String,Object>  respMap = new HashMap<String,Object>();
                                respMap.put("deviceId",device.getDeviceId());

                                HashMap<String, uSDKDeviceAttribute> mapAttribute =  device.getAttributeMap();

                                HashMap attributesMap = new HashMap();

                                // Each attribute becomes a one-entry map keyed by its own name.
                                // For example, attribute "temp" with value "25" becomes
                                // attributes.temp = {temp: "25"}, so JS reads attributes[k][k].
                                for (String key : mapAttribute.keySet()) {
                                    uSDKDeviceAttribute item = mapAttribute.get(key);
                                    HashMap itemMap = new HashMap();
                                    itemMap.put(key,item.getValue());
                                    attributesMap.put(key,itemMap);
                                }
                                respMap.put("attributes",attributesMap);

                                mWXSDKInstance.fireGlobalEventCallback("DeviceUpdateAttribute",respMap);
                            }

                            @Override
                            public void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> list) {
                                // The list of changed attributes is not used. The whole cached
                                // attribute map is sent in the same nested shape as above.
                                HashMap<String,Object>  respMap = new HashMap<String,Object>();
                                respMap.put("deviceId",device.getDeviceId());

                                HashMap<String, uSDKDeviceAttribute> mapAttribute =  device.getAttributeMap();

                                HashMap attributesMap = new HashMap();

                                for (String key : mapAttribute.keySet()) {
                                    uSDKDeviceAttribute item = mapAttribute.get(key);
                                    HashMap itemMap = new HashMap();
                                    itemMap.put(key,item.getValue());
                                    attributesMap.put(key,itemMap);
                                }
                                respMap.put("attributes",attributesMap);

                                mWXSDKInstance.fireGlobalEventCallback("DeviceUpdateAttribute",respMap);
                            }

                            @Override
                            public void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst uSDKDeviceStatusConst, int i) {

                                HashMap<String,Object>  respMap = new HashMap<String,Object>();
                                respMap.put("deviceId",device.getDeviceId());
                                // The state comes from device.getStatus() and is sent as an
                                // ordinal. The status value passed into this callback and the int
                                // argument are not used.
                                respMap.put("state",device.getStatus().ordinal());
                                mWXSDKInstance.fireGlobalEventCallback("DeviceUpdateState",respMap);
                            }

                            @Override
                            public void onDeviceBaseInfoChange(uSDKDevice device) {
                                // A change to base info also sends a full attribute snapshot under
                                // "DeviceUpdateAttribute".
                                HashMap<String,Object>  respMap = new HashMap<String,Object>();
                                respMap.put("deviceId",device.getDeviceId());

                                HashMap<String, uSDKDeviceAttribute> mapAttribute =  device.getAttributeMap();

                                HashMap attributesMap = new HashMap();

                                for (String key : mapAttribute.keySet()) {
                                    uSDKDeviceAttribute item = mapAttribute.get(key);
                                    HashMap itemMap = new HashMap();
                                    itemMap.put(key,item.getValue());
                                    attributesMap.put(key,itemMap);
                                }
                                respMap.put("attributes",attributesMap);

                                mWXSDKInstance.fireGlobalEventCallback("DeviceUpdateAttribute",respMap);
                            }

                            @Override
                            public void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> arrayList) {

                            }
                        });



                        if(callback != null) {
                            HashMap  respMap = new HashMap();
                            respMap.put("status","success");
                            callback.invoke(respMap);
                        }

                    } else {
                        if(callback != null) {
                            HashMap  respMap = new HashMap();
                            respMap.put("status","failure");
                            respMap.put("error",resultCode.toError().getFailureReason() + resultCode.toError().getDescription() );
                            callback.invoke(respMap);
                        }
                    }
                }
            });
        }
    }

    @JSMethod
    public void disconnectDevice(String deviceId, final JSCallback callback) {
        // Only devices in the SDK list can be disconnected. An unknown ID is answered at once with
        // the "errorMsg" failure.
        final uSDKDevice device = getDeviceWithDeviceId(deviceId);
        if(device == null) {

            if(callback != null) {
                HashMap  respMap = new HashMap();
                respMap.put("status","failure");
                respMap.put("errorMsg","暂无设备");
                callback.invoke(respMap);
            }
        }else{
            device.disconnect(new IuSDKCallback() {
                @Override
                public void onCallback(uSDKErrorConst resultCode) {
                    if (uSDKErrorConst.RET_USDK_OK == resultCode) {


                        if(callback != null) {
                            HashMap  respMap = new HashMap();
                            respMap.put("status","success");
                            callback.invoke(respMap);
                        }

                    } else {
                        if(callback != null) {
                            HashMap  respMap = new HashMap();
                            respMap.put("status","failure");
                            respMap.put("error",resultCode.toError().getFailureReason() + resultCode.toError().getDescription() );
                            callback.invoke(respMap);
                        }
                    }
                }
            });
        }
    }

    @JSMethod
    public void writeAttributeWithDeviceId(String deviceId,String key,final String value,final JSCallback callback) {

        final uSDKDevice device = getDeviceWithDeviceId(deviceId);
        if(device == null) {

            if(callback != null) {
                HashMap  respMap = new HashMap();
                respMap.put("status","failure");
                respMap.put("errorMsg","暂无设备");
                callback.invoke(respMap);
            }
        }else{
            // On success, JS receives the value it asked to write. That value is not read back
            // from the device.
            device.writeAttribute(key, value, new IuSDKCallback() {
                @Override
                public void onCallback(uSDKErrorConst resultCode) {
                    if (resultCode == uSDKErrorConst.RET_USDK_OK) {
                        if(callback != null) {
                            HashMap  respMap = new HashMap();
                            respMap.put("status","success");
                            respMap.put("value",value);
                            callback.invoke(respMap);
                        }
                    } else {
                        if(callback != null) {
                            HashMap  respMap = new HashMap();
                            respMap.put("status","failure");
                            respMap.put("error",resultCode.toError().getFailureReason() + resultCode.toError().getDescription() );
                            callback.invoke(respMap);
                        }
                    }
                }
            });
        }

    }

    @JSMethod
    public void readAttributeWithDeviceId(String deviceId,String key,final JSCallback callback) {
        final uSDKDevice device = getDeviceWithDeviceId(deviceId);
        if(device == null) {

            if(callback != null) {
                HashMap  respMap = new HashMap();
                respMap.put("status","failure");
                respMap.put("errorMsg","暂无设备");
                callback.invoke(respMap);
            }
        }else{
            // Unlike allAttributeWithDeviceId, this asks the SDK to read the attribute, and the
            // value comes back in the callback.
            device.readAttribute(key, new IuSDKReadAttributeCallback() {
                @Override
                public void onAttributeRead(uSDKErrorConst resultCode, String value) {
                    if (resultCode == uSDKErrorConst.RET_USDK_OK) {
                        if(callback != null) {
                            HashMap  respMap = new HashMap();
                            respMap.put("status","success");
                            respMap.put("value",value);
                            callback.invoke(respMap);
                        }
                    } else {
                        if(callback != null) {
                            HashMap  respMap = new HashMap();
                            respMap.put("status","failure");
                            respMap.put("error",resultCode.toError().getFailureReason() + resultCode.toError().getDescription() );
                            callback.invoke(respMap);
                        }
                    }
                }
            });
        }
    }

    /**
     * The answer is built synchronously from the SDK's cached attribute map, alarm list and
     * status. The device itself is not queried.
     */
    @JSMethod
    public void allAttributeWithDeviceId(String deviceId,final JSCallback callback) {
        final uSDKDevice device = getDeviceWithDeviceId(deviceId);
        if(device == null) {

            if(callback != null) {
                HashMap  respMap = new HashMap();
                respMap.put("status","failure");
                respMap.put("errorMsg","暂无设备");
                callback.invoke(respMap);
            }
        }else {

            if(callback != null) {

                HashMap<String,Object> respMap = new HashMap<>();

                HashMap<String, uSDKDeviceAttribute> mapAttribute =  device.getAttributeMap();

                HashMap attributesMap = new HashMap();

                for (String key : mapAttribute.keySet()) {
                    uSDKDeviceAttribute item = mapAttribute.get(key);
                    HashMap itemMap = new HashMap();
                    itemMap.put(key,item.getValue());
                    attributesMap.put(key,itemMap);
                }

                // The key here is "attributeDict", while the events use "attributes", but the
                // nested {k: {k: value}} shape is the same. Status is again an enum ordinal.
                respMap.put("attributeDict",attributesMap);
                respMap.put("alarmList",device.getAlarmList());
                respMap.put("status",device.getStatus().ordinal());
                callback.invoke(respMap);
            }
        }
    }

    /**
     * Takes five callbacks, and all of them, including success and failure, are called with
     * invokeAndKeepAlive, so they stay registered after the final result.
     */
    @JSMethod
    public void softApConfig(String data, final JSCallback callback, final JSCallback success, final JSCallback failure, final JSCallback switchNetwork) {

        String curSSID = "";
        String curPSW = "";


        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject jo = new JSONObject(data);

                curSSID  = jo.optString("ssid");
                curPSW  = jo.optString("password");

            }
            catch (Exception e){

            }
        }


        // The BSSID comes from WifiUtils for the page's context and is passed to the SDK as the
        // device's BSSID.
        String bssidStr = WifiUtils.getBSSID(mWXSDKInstance.getUIContext());
        // The router info's middle argument is null, the timeout value is 180 (compared with 60
        // for smart-link), and the timer is not valid in the background.
        SoftApBindInfo softApBindInfo = new SoftApBindInfo.Builder().security(false).routerInfo(curSSID, null, curPSW)
                .timerValidInBackground(false).iotDevBssid(bssidStr).timeout(180).build();
        Binding.getSingleInstance().bindDeviceBySoftAp(softApBindInfo, new ISoftApResultCallback<uSDKDevice>() {

            @Override
            public void switchNetworkNotify() {
                if(switchNetwork != null) {
                    HashMap  respMap = new HashMap();
                    // JS receives a fixed bindProgress of 11 with an empty status. This is the
                    // only payload on the switchNetwork channel.
                    respMap.put("status","");
                    respMap.put("bindProgress",11);
                    switchNetwork.invokeAndKeepAlive(respMap);
                }
            }

            @Override
            public void notifyProgress(BindProgress comprehensiveProgress, String info, String userId) {
                if(callback != null) {
                    HashMap  respMap = new HashMap();
                    // Unlike smart-link, status carries the SDK's info string, and bindProgress
                    // holds the BindProgress object itself rather than its description.
                    respMap.put("status",info);
                    respMap.put("bindProgress",comprehensiveProgress);
                    callback.invokeAndKeepAlive(respMap);
                }
            }

            @Override
            public void onSuccess(uSDKDevice result) {

                if(success != null) {
                    HashMap  respMap = new HashMap();
                    respMap.put("status","success");
                    respMap.put("device",result.getDeviceId() );
                    success.invokeAndKeepAlive(respMap);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if(failure != null) {
                    HashMap  respMap = new HashMap();
                    respMap.put("status","failure");
                    // Only the failure reason is sent. Other failure paths in this class also
                    // append the description.
                    respMap.put("error",error.getFailureReason() );
                    failure.invokeAndKeepAlive(respMap);
                }
            }
        });
    }


    @JSMethod
    public void gotoWifi() {

        // Opens the system Wi-Fi settings screen through the standard settings action, started
        // from the page's UI context.
        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
        mWXSDKInstance.getUIContext().startActivity(wifiSettingsIntent);
    }

    @JSMethod
    public void shareDeviceDelete(final String url,final String deleteHeader,final JSCallback callback) {


        // The request runs on a new thread because OkHttp's execute() blocks, and Android does not
        // allow network calls on the main thread. The JS callback is therefore invoked from that
        // background thread.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                String appVersion="";
                String sequenceId="";
                String clientId="";
                String accessToken="";
                String timestamp="";
                String language="";
                String timezone="";
                String appId="";
                String appKey="";
                String sign="";

                try {
                    // deleteHeader must be a JSON object. If parsing fails or deleteHeader is
                    // null, every header value stays "" and the request is still sent.
                    JSONObject jo = new JSONObject(deleteHeader);

                    appVersion  = jo.optString("appVersion");
                    sequenceId  = jo.optString("sequenceId");
                    clientId  = jo.optString("clientId");
                    accessToken  = jo.optString("accessToken");
                    timestamp  = jo.optString("timestamp");
                    language  = jo.optString("language");
                    timezone  = jo.optString("timezone");
                    appId  = jo.optString("appId");
                    appKey  = jo.optString("appKey");
                    sign  = jo.optString("sign");

                }
                catch (Exception e){

                }

                // A new client is created for each call.
                OkHttpClient client = new OkHttpClient();
                // The form body has no fields and exists only so the DELETE is built with a
                // request body.
                RequestBody formBody = new FormBody.Builder()
                        .build();
                // Each of the ten headers takes its value from the JSON key of the same name.
                Request request = new Request.Builder().url(url)
                        .addHeader("appVersion",appVersion)
                        .addHeader("sequenceId",sequenceId)
                        .addHeader("clientId",clientId)
                        .addHeader("accessToken",accessToken)
                        .addHeader("timestamp",timestamp)
                        .addHeader("language",language)
                        .addHeader("timezone",timezone)
                        .addHeader("appId",appId)
                        .addHeader("appKey",appKey)
                        .addHeader("sign",sign)
                        .method("DELETE",formBody)
                        .build();

                Call call = client.newCall(request);

                Response response = null;
                try {
                    // A successful read of the body is passed to the callback as a string; any
                    // network or parsing exception is printed and reported as a failure map.
                    response = call.execute();
                    // OkHttp returns a response for any HTTP status, so an error-status body also
                    // reaches JS as a plain string. JS tells this apart from the failure map by
                    // its type.
                    String responseStr = response.body().string();
                    callback.invoke(responseStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(callback != null) {
                        HashMap  respMap = new HashMap();
                        respMap.put("status","failure");
                        respMap.put("error",String.valueOf(e.getMessage()));
                        callback.invoke(respMap);
                    }
                }
            }
        };

        // The thread is started and never joined, so the method returns before the request
        // finishes.
        new Thread(runnable).start();


    }
}
