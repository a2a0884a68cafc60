/*
 * Holds process-wide SDK settings in a lazily created singleton. setArea picks the gateway, uws,
 * profile and log addresses for a region, and the host app sets identity, user, token, context and
 * file directory through setters. The constructor applies region 0, so every address is filled
 * before any setter runs. Token changes are pushed to registered ConfigObserver instances through
 * an AsyncExecutor task. The observer list is guarded by the instance lock and copied before it is
 * walked. getClientId and getFileDir read state that only setContext fills.
 */
package com.galdarix.uhome.usdk.base.service;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ClientIdUtil;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.utils.DirectoryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SDK服务配置：按区域选择的服务地址以及SDK全局信息。
 */
public class ServiceConfig {
    //*************************************************************************************************
    //     区域ID
    //*************************************************************************************************

    /** 默认区域代码 */
    private static final int AREA_DEFAULT = 0;

    /** America region code */
    private static final int AREA_US = 1;

    //*************************************************************************************************
    //     各种网关地址
    //*************************************************************************************************

    /** TCP长连接默认地址 */
    private static final String GW_URL_DEFAULT = "gw.iot-service.example";

    /** TCP长连接美国地址 */
    private static final String GW_URL_US = "gw-us.iot-service.example";
    /** TCP长连接欧洲地址 */
    private static final String GW_URL_EURO = "gw-euro.iot-service.example";

    /** TCP长连接东盟地址 */
    private static final String GW_URL_SEA = "gw-sea.iot-service.example";

    /** UDP物流服务地址 */
    private static final String UWS_URL_DEFAULT = "uws.iot-service.example";

    /** UDP物流美国地址 */
    private static final String UWS_URL_US = "uws-us.iot-service.example";
    /** UDP物流欧洲地址 */
    private static final String UWS_URL_EURO = "uws-euro.iot-service.example";

    /** UDP物流东盟地址 */
    private static final String UWS_URL_SEA = "uws-sea.iot-service.example";

    /** CFM通用配置 默认地址 */
    private static final String STANDARD_CFM_URL_DEFAULT = "https://config.iot-service.example:443/hardwareconfig/config/getDownUrlByFormat";

    /** CFM通用配置 欧洲地址 */
    private static final String CFM_URL_EURO = "https://config-euro.iot-service.example:443/hardwareconfig/config/getDownUrlByFormat";

    /** CFM通用配置 美国地址 */
    private static final String STANDARD_CFM_URL_US = "https://config-us.iot-service.example:443/hardwareconfig/config/getDownUrlByFormat";

    /** CFM通用配置 东盟地址 */
    private static final String STANDARD_CFM_URL_SEA = "https://config-sea.iot-service.example:443/hardwareconfig/config/getDownUrlByFormat";

    /** 日志服务器 默认地址 */
    private static final String LOG_URL_DEFAULT = "http://log.iot-service.example:6050/logserver/v3/usdklog";

    /** 日志服务器 东盟地址 */
    private static final String LOG_URL_SEA = "http://log-sea.iot-service.example/loggateway/v3/usdklog";

    //*************************************************************************************************
    //     SDK全局的信息
    //*************************************************************************************************

    /** Android环境相关，（路径等），在使用SDK前务必设置 {@link ServiceConfig#setContext(Context)} */
    private Context context;

    /** 设置服务区域 */
    private int area;

    /**
     * Session token, changed only by setToken; a change triggers notification of observers
     * registered for ConfigKey.TOKEN.
     */
    private String token;

    /** uws服务地址 */
    private String uwsHost;

    /** 网关服务地址 */
    private String gatewayHost;

    /** 网关服务端口 */
    private int gatewayPort;

    /** 用户ID, 用户ID用于用户设备管理中的Tag */
    private String userId;

    /** App Key */
    private String appKey;

    /** App ID */
    private String appId;

    /** App版本号,如：1.0.6 */
    private String appVersion;

    /** SDK产生的(获取的) 客户端ID */
    private String clientId;

    /** SDK客户端对接接口获取的client id */
    private String appClientId;

    /** 是否海外，0--国内，1--海外 */
    private int overseas;

    /** CFM向配置服务中心获取配置服务器地址 */
    private String profileUrl;

    /** 写日志服务器地址 */
    private String logUrl;

    /**
     * Root directory path from DirectoryProvider, filled by setContext and reset to null when
     * setContext receives null; getFileDir appends a trailing slash.
     */
    private String fileDir;

    /**
     * Only touched inside synchronized methods; addObserver keeps null and equal duplicates out,
     * so each observer appears at most once.
     */
    private List<ConfigObserver> observers = new ArrayList<>();

    //*************************************************************************************************
    //     单例
    //*************************************************************************************************

    public static ServiceConfig getInstance() {
        // Holder idiom: ServiceConfigHolder is loaded, and the instance built, on the first call,
        // and class loading guarantees a single creation.
        return ServiceConfigHolder.INSTANCE;
    }

    private ServiceConfig() {
        // Starting in region 0 means the gateway, uws, profile and log fields are never unset
        // before the host app chooses a region.
        setArea(AREA_DEFAULT);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        if (context == null) {
            uSDKLogger.w("setContext param context is null");
            this.context = null;
            this.fileDir = null;
        } else {
            // The application context is stored rather than the caller's, so the singleton does
            // not hold an Activity; the root dir is still resolved from the passed context.
            this.context = context.getApplicationContext();
            this.fileDir = DirectoryProvider.getRootDir(context).getPath();
        }
    }

    public int getArea() {
        return area;
    }

    /**
     * 设置区域ID
     * @param area 区域ID
     * @return 如果区域ID合法且设置成功返回true, 否则返回false
     */
    public boolean setArea(int area) {
        this.area = area;

        // Each known region overwrites all six derived fields together, so nothing from a previous
        // region survives a switch. Regions 1 and 2 get a null log URL and region 3 gets its own.
        // Regions 1-3 use gateway port 56815 and overseas 1, while region 0 uses 56811 and
        // overseas 0.
        switch (area) {
            case AREA_DEFAULT: {
                gatewayHost = GW_URL_DEFAULT;
                gatewayPort = 56811;
                uwsHost = UWS_URL_DEFAULT;
                profileUrl = STANDARD_CFM_URL_DEFAULT;
                logUrl = LOG_URL_DEFAULT;
                overseas = 0;
                break;
            }
            case AREA_US: {
                gatewayHost = GW_URL_US;
                gatewayPort = 56815;
                uwsHost = UWS_URL_US;
                profileUrl = STANDARD_CFM_URL_US;
                logUrl = null;
                overseas = 1;
                break;
            }
            case 2:
                gatewayHost = GW_URL_EURO;
                gatewayPort = 56815;
                uwsHost = UWS_URL_EURO;
                profileUrl = CFM_URL_EURO;
                logUrl = null;
                overseas = 1;
                break;
            case 3:
                gatewayHost = GW_URL_SEA;
                gatewayPort = 56815;
                uwsHost = UWS_URL_SEA;
                profileUrl = STANDARD_CFM_URL_SEA;
                logUrl = LOG_URL_SEA;
                overseas = 1;
                break;
            default: {
                // An unknown code such as 4 logs a warning and returns false without touching the
                // address fields.
                uSDKLogger.w("setArea error, area = %d", area);
                return false;
            }
        }
        return true;
    }

    public String getUwsHost() {
        return uwsHost;
    }

    public String getUserId() {
        return userId;
    }

    public int getOverseas() {
        return overseas;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        // The token itself never reaches the log; a non-null value is shown as *** and only null
        // is printed as is.
        uSDKLogger.d("updateToken token to <%s>", token == null ? null : "***");

        // Notification is queued when the stored token is null or differs from the new one. The
        // old value is captured as an argument before the field is overwritten on the next line,
        // so observers get both values regardless of when the async task runs.
        if (this.token == null || !this.token.equals(token)) {
            notifyTokenChanged(ConfigKey.TOKEN, this.token, token);
            this.token = token;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getClientId() {
        // Lazily asks ClientIdUtil using the stored context and caches the answer; a value from
        // setClientId takes precedence, and a null answer is not cached, so the lookup repeats on
        // the next call.
        if (this.clientId == null) {
            setClientId(ClientIdUtil.getClientId(context));
        }
        return this.clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAppClientId() {
        // Falls back to the SDK's own client ID when the app-supplied one is null or empty; for
        // example, after setAppClientId("") this returns getClientId().
        return TextUtils.isEmpty(this.appClientId)
                ? getClientId() : this.appClientId;
    }

    public void setAppClientId(String clientId) {
        uSDKLogger.d("updateAppClientId to <%s>", clientId);
        this.appClientId = clientId;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public ErrorConst setProfileUrl(String url) {
        // Null, empty, or anything isValidUrl refuses leaves the current profile URL unchanged and
        // returns ERR_USDK_INVALID_PARAM.
        if (url != null && url.length() > 0 && isValidUrl(url)) {
            uSDKLogger.d("setProfileServiceUrl url: <%s>", url);
            this.profileUrl = url;
            return ErrorConst.RET_USDK_OK;

        } else
            return ErrorConst.ERR_USDK_INVALID_PARAM;
    }

    private boolean isValidUrl(String url) {
        Pattern pattern = Pattern.compile("(http|https)://([\\w.]+/?)\\S*");
        Matcher matcher = pattern.matcher(url);
        return matcher.matches();
    }

    public String getGatewayHost() {
        return gatewayHost;
    }

    public int getGatewayPort() {
        return gatewayPort;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public String getFileDir() {
        // Always ends in a slash, so callers can append a file name directly.
        return fileDir + "/";
    }

    /**
     * Observer bound to one ConfigKey; notifyTokenChanged calls onChanged only on observers whose
     * type equals the changed key, passing the old and new values as T.
     */
    public abstract static class ConfigObserver<T> {
        private ServiceConfig.ConfigKey type;

        public ConfigObserver(ServiceConfig.ConfigKey type) {
            this.type = type;
        }

        public abstract void onChanged(T oldValue, T newValue);
    }

    private static class ServiceConfigHolder {
        private static ServiceConfig INSTANCE = new ServiceConfig();
    }

    public enum ConfigKey {
        TOKEN
    }

    /**
     * Delivery runs inside the executor's doInBackground rather than inline in setToken. It walks
     * a snapshot of the list, so add or remove calls made meanwhile do not disturb the loop.
     */
    private void notifyTokenChanged(final ConfigKey type, final Object oldValue, final Object newValue) {
        new AsyncExecutor<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<ConfigObserver> observers = copyObservers();
                for (ConfigObserver observer : observers) {
                    if (observer.type == type) {
                        observer.onChanged(oldValue, newValue);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * The copy is taken under the lock and the loop runs outside it, so an onChanged callback may
     * call addObserver or removeObserver without blocking.
     */
    private synchronized List<ConfigObserver> copyObservers() {
        return new ArrayList<>(this.observers);
    }

    public synchronized void addObserver(ConfigObserver observer) {
        // Null observers, and observers already present by equals, are ignored, so each observer
        // gets one call per change.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(ConfigObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }
}
