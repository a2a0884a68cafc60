/*
 * Talks to a Wi-Fi router's HTTP API to confirm that the router can be used, to bind this client
 * to it, and then to discover or add smart devices through it. Every public operation first runs
 * checkRouterEnvironment. That check looks up the router info, tests the version and stores the
 * router MAC. When no client secret is stored for that MAC, it also requests a token and posts a
 * bind, and the secret that comes back is saved. Only after that chain reports success does the
 * operation build a JSON call, sign it with the stored secret and post it to the router's call
 * endpoint. State is shared through the HiWifiSettings singleton, where the MAC stored during the
 * check selects which client secret the later signing reads. Every network result arrives
 * asynchronously in an anonymous StringCallback, which forwards the outcome to the caller's
 * callback.
 */
package com.galdarix.uhome.usdk.base.hiwifi;

import android.text.TextUtils;

import com.galdarix.library.json.JsonArray;
import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.Encrypt;
import okhttp3.Response;
import com.galdarix.library.okhttp.api.NetworkManager;
import com.galdarix.library.okhttp.api.StringCallback;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HiWifiService {

    /**
     * Holder idiom: INSTANCE, and so the router check its constructor starts, is created only when
     * getInstance first touches this nested class.
     */
    private static class ServiceHolder {
        private static HiWifiService INSTANCE = new HiWifiService();
    }

    public static HiWifiService getInstance() {
        return HiWifiService.ServiceHolder.INSTANCE;
    }

    private HiWifiService() {
        // Starts a router check as soon as the singleton is built, so the router MAC and possibly
        // a bound client secret are stored early; the outcome is only logged.
        checkRouterEnvironment(HiWifiService::onSupportChecked);
    }

    private static void onSupportChecked(boolean isSupport, ErrorConst errorConst) {
        uSDKLogger.d("HiWifiService Router Support -> (%s)", isSupport);
    }

    private static final String KEY_APP_ID = "app_id";

    private static final String KEY_APP_NAME = "app_name";

    private static final String KEY_CLIENT_ID = "client_id";

    private static final String KEY_METHOD = "method";

    private static final String METHOD_DEVICE_LIST = "device.iot.list";

    private static final String METHOD_DEVICE_DISCOVER = "device.iot.discover";

    private static final String METHOD_DEVICE_ADD = "device.iot.add";

    private static final String KEY_DATA = "data";

    private static final String KEY_VERSION = "version";

    private static final String KEY_MAC = "mac";

    private static final String KEY_MACS = "macs";

    private static final String KEY_ARGUMENTS = "arguments";

    private static final String KEY_SSID = "ssid";

    private static final String KEY_CODE = "code";

    private static final String KEY_MSG = "msg";

    private static final String KEY_LIST = "list";

    private static final String KEY_CLIENT_SECRET = "client_secret";

    private static final String KEY_IOT_LOCAL_TOKEN = "iot_local_token";

    private static final String KEY_TIMESTAMP = "timestamp";

    private static final String KEY_SIGNATURE = "signature";

    private static final String KEY_VENDOR = "vendor";

    /**
     * Sent as the vendor field inside the data object of every discover, add and list call.
     */
    private static final String VENDOR_NAME = "acme";

    /**
     * 发送请求
     */
    private NetworkManager networkClient = NetworkManager.getNewClient(15, TimeUnit.SECONDS, false);

    /**
     * 检查WiFi 路由器版本，确认是否支持 判断方式：从接口https://client.openapi.hiwifi.com/router_info?local=1获取
     *
     * @param callback check结果的回调
     */
    private void checkRouterEnvironment(ResultCallback callback) {
        // The body is handed over as a string; success is never reported from here directly, only
        // through checkBindStatus or the bind chain it starts.
        networkClient.get("https://client.openapi.hiwifi.com/router_info?local=1", null, new StringCallback() {
            @Override
            public void onResponse(Response response, Object o) {
                handleResponse(response, (String) o);
            }

            @Override
            public void onError(Response request, Exception exception) {
                uSDKLogger.i("checkWiFiEnvironment error , onError !" + exception);
                callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
            }

            public void handleResponse(Response response, String data) {
                if (TextUtils.isEmpty(data)) {
                    uSDKLogger.i("checkWiFiEnvironment error , response is null or empty!");
                    callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                } else {
                    uSDKLogger.i("checkWiFiEnvironment get response <%s>!", data);
                    HiWifiResp resp = null;
                    try {
                        // A parse failure ends the check with an internal error instead of going
                        // on to read resp.
                        resp = JsonHelper.parseObject(data, HiWifiResp.class);
                    } catch (Exception e1) {
                        uSDKLogger.w("checkWiFiEnvironment excp -> %s", e1);
                        callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                        return;
                    }
                    // A non-zero code in the router's reply fails the check before the app data is
                    // looked at.
                    if (resp.getCode() != 0) {
                        uSDKLogger.i("checkWiFiEnvironment error code : %d", resp.getCode());
                        callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                    } else {
                        // The app data carries the firmware version and the router MAC. The
                        // version is tested first, so an old router is rejected with
                        // ERR_USDK_ROUTER_VERSION_TOO_LOW rather than the generic internal error.
                        JsonObject appData = JsonHelper.parseJsonObject(resp.getAppData());
                        String verStr = appData.getString(KEY_VERSION);
                        if (!isRouterVersionSupported(verStr)) {
                            uSDKLogger.i("checkWiFiEnvironment error,router version not support <v:%s>!", verStr);
                            callback.onCallBack(false, ErrorConst.ERR_USDK_ROUTER_VERSION_TOO_LOW);
                        } else {
                            String mac = appData.getString(KEY_MAC);
                            if (TextUtils.isEmpty(mac)) {
                                uSDKLogger.i("checkWiFiEnvironment error,router mac not found !");
                                callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                            } else {
                                // The MAC must be stored before checkBindStatus, because the
                                // client secret lookup and every later call URL are keyed by it.
                                HiWifiSettings.getInstance().setRouterMac(mac);
                                checkBindStatus(callback);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A stored client secret for the current router MAC counts as proof of binding and succeeds at
     * once. Otherwise the two-step bind runs, and its outcome reaches the same callback. Only
     * whether the secret is empty gets logged, never its value.
     */
    private void checkBindStatus(ResultCallback callback) {
        String clientSecret = HiWifiSettings.getInstance().getClientSecret();
        uSDKLogger.i("checkIsBind, get clientSecret is %s", TextUtils.isEmpty(clientSecret) ? "empty" : "***");
        if (!TextUtils.isEmpty(clientSecret)) {
            uSDKLogger.i("This router already Bind .");
            callback.onCallBack(true, ErrorConst.ERR_INTERNAL);
        } else {
            // 未绑定时先绑定：requestLocalToken --------> postIotBind --------- >  callback
            // https://client.openapi.hiwifi.com/generate_iot_local_token?local=1
            // https://m.hiwifi.com/api/Open/IotLocalBind
            requestLocalToken(callback);
        }
    }

    /**
     * One timestamp read feeds both the timestamp field and buildSignature, so the two values sent
     * in the form always agree.
     */
    private Map<String, String> buildBindBody(String token, String mac) {
        long timestamp = System.currentTimeMillis();
        Map<String, String> body = new HashMap<>();
        body.put(KEY_CLIENT_ID, HiWifiSettings.getInstance().getClientId());
        body.put(KEY_IOT_LOCAL_TOKEN, token);
        body.put(KEY_MAC, mac);
        body.put(KEY_APP_NAME, HiWifiSettings.getInstance().getAppName());
        body.put(KEY_TIMESTAMP, String.valueOf(timestamp));
        body.put(KEY_SIGNATURE,
                buildSignature(timestamp, HiWifiSettings.getInstance().getAppSecret(), HiWifiSettings.getInstance().getClientId()));
        return body;
    }

    /**
     * First bind step: asks the router for a local IoT token and its MAC, then passes both to
     * postIotBind.
     */
    private void requestLocalToken(ResultCallback callback) {
        networkClient.get("https://client.openapi.hiwifi.com/generate_iot_local_token?local=1", null, new StringCallback() {
            @Override
            public void onResponse(Response response, Object o) {
                handleResponse(response, (String) o);
            }

            @Override
            public void onError(Response request, Exception exception) {
                callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                uSDKLogger.i("bind error , onError !" + exception);
            }

            public void handleResponse(Response response, String data) {
                if (TextUtils.isEmpty(data)) {
                    callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                    uSDKLogger.i("bind error , response is null or empty!");
                    return;
                }
                uSDKLogger.i("bind get response <%s>!", data);
                HiWifiResp resp = JsonHelper.parseObject(data, HiWifiResp.class);
                if (resp.getCode() != 0) {
                    uSDKLogger.i("bind error code : %d", resp.getCode());
                    callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                } else {
                    JsonObject appData = JsonHelper.parseJsonObject(resp.getAppData());
                    // A missing app data object fails the bind instead of reading the token and
                    // MAC from null.
                    if (appData == null) {
                        callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                        uSDKLogger.i("bind error, get appData is null!");
                    } else {
                        String token = appData.getString(KEY_IOT_LOCAL_TOKEN);
                        String mac = appData.getString(KEY_MAC);
                        // The MAC used for binding is the one returned in this reply, not the one
                        // stored by the router-info step.
                        postIotBind(buildBindBody(token, mac), callback);
                    }
                }
            }
        });
    }

    /**
     * Second bind step: posts the form to the remote bind endpoint. Its reply is read as a flat
     * JSON object with code, msg and client_secret at top level, not through HiWifiResp as the
     * router replies are.
     */
    private void postIotBind(Map<String, String> body, ResultCallback callback) {
        networkClient.post("https://m.hiwifi.com/api/Open/IotLocalBind", null, body, new StringCallback() {
            @Override
            public void onResponse(Response response, Object o) {
                handleResponse(response, (String) o);
            }

            @Override
            public void onError(Response request, Exception exception) {
                callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                uSDKLogger.i("iotBind error , onError !" + exception);
            }

            public void handleResponse(Response response, String data) {
                if (TextUtils.isEmpty(data)) {
                    callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                    uSDKLogger.i("iotBind error , response is null or empty!");
                } else {
                    uSDKLogger.i("iotBind get response!");
                    JsonObject appData = JsonHelper.parseJsonObject(data);
                    int code = appData.getInt(KEY_CODE);
                    if (code != 0) {
                        String msg = appData.getString(KEY_MSG);
                        uSDKLogger.i("iotBind error, msg <%s>!", msg);
                        callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                    } else {
                        String clientSecret = appData.getString(KEY_CLIENT_SECRET);
                        // Stored under the current router MAC. An empty secret removes any stored
                        // entry instead and the bind reports failure, so the next router check
                        // tries to bind again.
                        HiWifiSettings.getInstance().saveClientSecret(clientSecret);
                        callback.onCallBack(TextUtils.isEmpty(clientSecret) ? false : true, ErrorConst.ERR_INTERNAL);
                    }
                }
            }
        });
    }

    /**
     * 扫描周边可添加的设备,请求结果通过callback接口返回 <br>
     * 请求：https://client.openapi.hiwifi.com/v1/call?dev_id=路由器mac地址&sign=sign值
     * @param callback 请求结果的回调
     */
    public void discoverDevices(DiscoverCallback callback) {
        // Runs the full router check first, so routerMac and the client secret used for signing
        // are current when the discover call is built.
        checkRouterEnvironment((isSupport, errorConst) -> onDiscoverSupportChecked(callback, isSupport, errorConst));
    }

    /**
     * On an unsupported router an empty list is returned and the check's error constant is
     * dropped; every path of the discover flow hands the callback a non-null list.
     */
    private void onDiscoverSupportChecked(DiscoverCallback callback, boolean isSupport, ErrorConst errorConst) {
        if (isSupport) {
            requestDiscoverDevices(callback);
        } else {
            callback.onCallBack(new ArrayList<>(0));
        }
    }

    private void requestDiscoverDevices(DiscoverCallback callback) {
        // Passed unchanged to the callback on every path. It is empty on a network error or an
        // early return, but after an exception partway through the loop it still holds the devices
        // added before the failure.
        final List<HiWifiDevice> hiWifiScanDevices = new ArrayList<>();
        // 以POST方式提交JSON，sign由"call"+请求JSON+client secret 的md5算出

        JsonObject json = new JsonObject();
        // Resulting envelope: method, app_id and client_id at top level, plus a data object
        // holding the vendor.
        json.put(KEY_METHOD, METHOD_DEVICE_DISCOVER);
        json.put(KEY_APP_ID, HiWifiSettings.getInstance().getAppId());
        json.put(KEY_CLIENT_ID, HiWifiSettings.getInstance().getClientId());
        JsonObject data = new JsonObject();
        data.put(KEY_VENDOR, VENDOR_NAME);
        json.put(KEY_DATA, data);

        // The signature covers exactly the string from json.toString(), which is also the posted
        // body; changing json between the two calls would make them differ.
        String url = String.format(Locale.getDefault(), "https://client.openapi.hiwifi.com/v1/call?dev_id=%s&sign=%s",
                HiWifiSettings.getInstance().getRouterMac(),
                signRequest(json.toString()));
        networkClient.postJson(url, null, json.toString(), new StringCallback() {
            @Override
            public void onResponse(Response response, Object o) {
                handleResponse(response, (String) o);
            }

            @Override
            public void onError(Response request, Exception exception) {
                callback.onCallBack(hiWifiScanDevices);
            }

            public void handleResponse(Response response, String data) {
                try {
                    uSDKLogger.i("discoverDevice get data: %s", data);
                    HiWifiResp resp = JsonHelper.parseObject(data, HiWifiResp.class);
                    // For these three app_code values the stored client secret is cleared, so the
                    // next router check runs the bind flow again; the callback still gets the
                    // empty list.
                    if (resp.getAppCode() == 100005 || resp.getAppCode() == 100012 || resp.getAppCode() == 100015) {
                        // 这些 app_code 下清除已保存的 client secret
                        HiWifiSettings.getInstance().saveClientSecret(null);
                        callback.onCallBack(hiWifiScanDevices);
                        return;
                    }
                    JsonObject jsonObject = JsonHelper.parseJsonObject(resp.getAppData());
                    JsonArray macs = jsonObject.getJsonArray(KEY_LIST);
                    for (int i = 0; i < macs.size(); i++) {
                        // Colons are stripped, so a colon-separated MAC becomes twelve bare hex
                        // digits.
                        String mac = macs.getJsonObject(i).getString(KEY_MAC).replaceAll(":", "");
                        String ssid = macs.getJsonObject(i).getString(KEY_SSID);
                        // Keeps only entries with a non-empty MAC and an SSID ending in "z"; all
                        // others are skipped without logging.
                        if (!TextUtils.isEmpty(mac) && ssid.endsWith("z")) {
                            hiWifiScanDevices.add(new HiWifiDevice(mac, ssid));
                        }
                    }
                    callback.onCallBack(hiWifiScanDevices);
                } catch (Exception e1) {
                    // Any parse or field error in the reply lands here and reports whatever was
                    // collected so far.
                    uSDKLogger.w("doDiscoverDevice excp -> %s", e1);
                    callback.onCallBack(hiWifiScanDevices);
                }
            }
        });
    }

    /**
     * 将设备配置到路由器 https://client.openapi.hiwifi.com/v1/call?dev_id=路由器mac地址&sign=sign值
     * @param deviceMac 设备MAC地址
     * @param callback 操作结果的回调
     */
    public void addDevices(List<String> deviceMac, ErrorCallback callback) {
        // As with discovery, the router check runs again before every add, so the signing secret
        // and router MAC are current.
        checkRouterEnvironment((isSupport, errorConst) -> onAddSupportChecked(deviceMac, callback, isSupport, errorConst));
    }

    /**
     * On an unsupported router the callback gets the check's own error constant, for example
     * ERR_USDK_ROUTER_VERSION_TOO_LOW for old firmware, rather than a fixed code.
     */
    private void onAddSupportChecked(List deviceMac, ErrorCallback callback, boolean isSupport, ErrorConst errorConst) {
        if (isSupport) {
            requestAddDevices(deviceMac, callback);
        } else {
            callback.onCallback(errorConst);
        }
    }

    /**
     * Same signed call format as discovery, except that data also carries arguments.macs, holding
     * the given device MACs as a JSON array.
     */
    private void requestAddDevices(List<String> deviceMac, ErrorCallback callback) {
        JsonObject json = new JsonObject();
        json.put(KEY_METHOD, METHOD_DEVICE_ADD);
        json.put(KEY_APP_ID, HiWifiSettings.getInstance().getAppId());
        json.put(KEY_CLIENT_ID, HiWifiSettings.getInstance().getClientId());
        JsonObject data = new JsonObject();
        data.put(KEY_VENDOR, VENDOR_NAME);
        JsonObject arguments = new JsonObject();
        // The array is built from a fresh ArrayList copy of the caller's list.
        arguments.put(KEY_MACS, new JsonArray(new ArrayList(deviceMac)));
        data.put(KEY_ARGUMENTS, arguments);
        json.put(KEY_DATA, data);

        String url = String.format(Locale.getDefault(), "https://client.openapi.hiwifi.com/v1/call?dev_id=%s&sign=%s",
                HiWifiSettings.getInstance().getRouterMac(),
                signRequest(json.toString()));
        networkClient.postJson(url, null, json.toString(), new StringCallback() {
            @Override
            public void onResponse(Response response, Object o) {
                handleResponse(response, (String) o);
            }

            @Override
            public void onError(Response request, Exception exception) {
                callback.onCallback(ErrorConst.ERR_INTERNAL);
            }

            public void handleResponse(Response response, String data) {
                try {
                    uSDKLogger.i("configDeviceToHiWifi get data: %s", data);
                    HiWifiResp resp = JsonHelper.parseObject(data, HiWifiResp.class);
                    // The router's numeric code is mapped directly to an ErrorConst by id, so a
                    // zero code and any router error reach the caller through the same path; a
                    // parse failure is reported as ERR_INTERNAL.
                    callback.onCallback(ErrorConst.getErrorConstById(resp.getCode()));
                } catch (Exception e1) {
                    callback.onCallback(ErrorConst.ERR_INTERNAL);
                }
            }
        });
    }

    /**
     * 获取路由器上已配置的设备信息 接口不完整
     *
     * @param callback 路由器不支持时的回调
     */
    public void listDevices(ErrorCallback callback) {
        // Unsupported routers report ERR_USDK_NOT_SUPPORT here, unlike addDevices, which forwards
        // the check's own error.
        checkRouterEnvironment((isSupport, errorConst) -> onListSupportChecked(callback, isSupport, errorConst));
    }

    private void onListSupportChecked(ErrorCallback callback, boolean isSupport, ErrorConst errorConst) {
        if (isSupport) {
            requestDeviceList(callback);
        } else {
            callback.onCallback(ErrorConst.ERR_USDK_NOT_SUPPORT);
        }
    }

    /**
     * https://client.openapi.hiwifi.com/v1/call?dev_id=路由器mac地址&sign=sign值
     * @param callback 当前未使用
     */
    private void requestDeviceList(ErrorCallback callback) {
        // Same envelope as discovery, using the list method, signed over the same string that is
        // posted.
        JsonObject json = new JsonObject();
        json.put(KEY_METHOD, METHOD_DEVICE_LIST);
        json.put(KEY_APP_ID, HiWifiSettings.getInstance().getAppId());
        json.put(KEY_CLIENT_ID, HiWifiSettings.getInstance().getClientId());
        JsonObject data = new JsonObject();
        data.put(KEY_VENDOR, VENDOR_NAME);
        json.put(KEY_DATA, data);
        String url = String.format(Locale.getDefault(), "https://client.openapi.hiwifi.com/v1/call?dev_id=%s&sign=%s",
                HiWifiSettings.getInstance().getRouterMac(),
                signRequest(json.toString()));
        networkClient.postJson(url, null, json.toString(), null);
    }

    /**
     * Joins the first two dot-separated parts as digits and parses the result: "1.4.1" gives "14",
     * then 14. The version needs at least two parts.
     */
    private int parseVersionCode(String version) {
        String[] subVersions = version.split("\\.");
        return Integer.parseInt(subVersions[0].concat(subVersions[1]));
    }

    /**
     * hiwifi路由器1.4以上的版本才支持  针对路由器版本的判断方式： https://client.openapi.hiwifi.com/router_info?local=1 返回json数据中的“version” 字段， 如果大于等于1.4，则说明支持，否则不支持
     *
     * @param version router_infor返回的version字段 格式为x.x.x  example：1.4.1
     * @return true 表示版本支持 ，false 表示版本不支持
     */
    private boolean isRouterVersionSupported(String version) {
        // Compares major and minor as numbers. "1.4.1" gives 1 and 4, which passes; "1.3.9" fails;
        // "2.0" passes, since any major above 1 does. "1.10" also passes because 10 ≥ 4, which a
        // string comparison would get wrong. Needs at least two numeric parts.
        String[] subVersions = version.split("\\.");
        uSDKLogger.d("checkRouterVersionIsOk subVersions : <%s> <%s>", subVersions[0], subVersions[1]);
        return Integer.parseInt(subVersions[0]) > 1 || Integer.parseInt(subVersions[0]) == 1 && Integer.parseInt(subVersions[1]) >= 4;
    }

    /**
     * Source string: "call", then the exact JSON body, then the client secret stored for the
     * current router MAC, hashed with MD5 and placed in the sign query parameter.
     */
    private String signRequest(String jsonStr) {
        String src = "call" + jsonStr + HiWifiSettings.getInstance().getClientSecret();
        return Encrypt.md5(src);
    }

    /**
     * tr1r reads the five digits before the last one, right to left, and tr2r reads the last four,
     * right to left. Half their product is subtracted from the timestamp, and SHA-1 runs over that
     * number, the app secret and the client ID. For 1234567890123: tr1r = 21098, tr2r = 3210,
     * product 67724580, half 33862290, tss = 1234534027833. The timestamp needs at least six
     * digits.
     */
    private String buildSignature(long timestamp, String appSecret, String clientId) {
        String ts = String.valueOf(timestamp);
        int length = ts.length();
        long tr1r = 0;
        for (int i = 0; i < 5; i++) {
            tr1r = tr1r * 10 + Long.parseLong(String.valueOf(ts.charAt(length - i - 2)));
        }
        long tr2r = 0;
        for (int i = 0; i < 4; i++) {
            tr2r = tr2r * 10 + Long.parseLong(String.valueOf(ts.charAt(length - i - 1)));
        }
        // Integer division, so an odd product loses its remainder before subtracting.
        long tss = timestamp - tr1r * tr2r / 2;
        String src = tss + appSecret + clientId;
        return Encrypt.sha1(src);
    }

    /**
     * Receives the filtered discovery result; HiWifiService always passes a list, never null.
     */
    public interface DiscoverCallback {
        void onCallBack(List<HiWifiDevice> mHiWifiDevice);
    }

    /**
     * Outcome of the router check and bind chain. success is true only when the router is new
     * enough, reported its MAC, and a client secret is stored or was just obtained.
     */
    public interface ResultCallback {
        void onCallBack(boolean success, ErrorConst errorConst);
    }
}
