/*
 * Periodically pings the logged-in user's gateway URL and the local router, then reports latency,
 * loss, network type, Wi-Fi signal and an operator code to the trace manager. A Timer loop ticks
 * every minute only while tracing is enabled, a user URL is set, the app is in the foreground and
 * the screen is on; foreground, screen and connectivity listeners try to restart it when these
 * conditions return. Each tick builds a PingSession that counts outstanding pings and sends one
 * report once they have all answered. The lock guards loopRunning and timer restarts, so
 * tryStartLoop never stacks timers.
 */
package com.galdarix.uhome.usdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.ping.NetworkMonitor;
import com.galdarix.library.common.ping.NetworkObserver;
import com.galdarix.library.common.ping.NetworkStatus;
import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.library.common.util.PrefsStore;
import com.galdarix.library.common.util.permissions.PermissionGrantResult;
import com.galdarix.library.common.util.permissions.PermissionManager;
import com.galdarix.uhome.trace.span.TraceManager;
import com.galdarix.uhome.usdk.api.PingResultWrapper;
import com.galdarix.uhome.usdk.api.uSDKPingResult;
import com.galdarix.uhome.usdk.base.api.ApiManager;
import com.galdarix.uhome.usdk.base.api.StateListener;
import com.galdarix.uhome.usdk.base.service.AppLifecycleMonitor;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.base.service.SystemEventReceiver;
import com.galdarix.uhome.usdk.support.Pinger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkTracer {

    /**
     * Period between loop ticks; the first tick runs immediately.
     */
    private static final long PING_INTERVAL_MS = 60 * 1000;

    /**
     * Per-ping timeout given to both pingers, and also the threshold isPingTimedOut uses to decide
     * whether any reply counts as answered.
     */
    private static final long PING_TIMEOUT_MS = 5 * 1000;

    /**
     * Interval passed to both pingers' builders.
     */
    private static final long PING_DELAY_MS = 1 * 1000;

    private static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    /**
     * Preference key that persists a refused phone-state permission across restarts, so
     * PermissionChecker can stop asking.
     */
    private static final String KEY_REFUSED_PERMISSION = "isRefusedPermission";

    private static final String TAG_TRACE = "TRACE";

    private static final String TAG_NET = "NET";

    /**
     * Sentinel returned by getWifiRssi when no context is available; sendReport leaves out the dbm
     * field when it sees this value.
     */
    private static final int RSSI_UNKNOWN = 9527;

    /**
     * Master switch set through setEnabled; it also decides whether the listeners are registered.
     */
    private boolean enabled;

    /**
     * True while a Timer is scheduled for the loop; it is read and written only under lock and
     * keeps tryStartLoop from starting a second timer.
     */
    private boolean loopRunning = false;

    /**
     * Gateway address from the last login; null after logout, which stops the loop at its next
     * tick.
     */
    private String userUrl;

    /**
     * Address the cached gatewayClient was built for; it is compared with userUrl on each tick, so
     * a Pinger is rebuilt only when the address changes.
     */
    private String gatewayUrl;

    /**
     * Router address the cached routerClient was built for, compared with the current router IP on
     * each tick.
     */
    private String routerIp;

    private Pinger gatewayClient;

    private Pinger routerClient;

    /**
     * Replaced on every restart because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();

    private Object lock = new Object();

    private StateListener foregroundListener;

    private NetworkObserver connectListener;

    /**
     * One checker for READ_PHONE_STATE that stops asking after the first refusal.
     */
    private PermissionChecker phonePermission =
            new PermissionChecker(PERMISSION_READ_PHONE_STATE, true);

    /**
     * Requests a runtime permission and remembers a refusal both in memory and in PrefsStore; with
     * checkOnce set, a remembered refusal makes every later check return false without asking
     * again.
     */
    class PermissionChecker {

        boolean refused;

        String permission;

        boolean checkOnce;

        PermissionChecker(String permission, boolean checkOnce) {
            // Without a context the stored flag cannot be read, so the checker starts out as not
            // refused.
            if (ServiceConfig.getInstance().getContext() == null) {
                this.refused = false;
            } else {
                this.refused = PrefsStore.getInstance(ServiceConfig.getInstance().getContext()).getBoolean(KEY_REFUSED_PERMISSION, false);
            }
            this.permission = permission;
            this.checkOnce = checkOnce;
        }

        boolean checkPermission() {
            boolean result = false;
            // Refused plus checkOnce skips the request; a null context also yields false without
            // changing refused.
            if (!(refused && checkOnce)) {
                Context context = ServiceConfig.getInstance().getContext();
                if (context != null) {
                    PermissionGrantResult grantResult = PermissionManager.getInstance().requestPermissions(context, PERMISSION_READ_PHONE_STATE);
                    if (grantResult.isAllGranted()) {
                        result = true;
                    } else {
                        refused = true;
                        // Persisted so a refusal survives process restarts; nothing in this class
                        // ever sets it back to false.
                        PrefsStore.getInstance(context).putBoolean(KEY_REFUSED_PERMISSION, refused);
                    }
                }
            }

            return result;
        }
    }

    /**
     * Lazy holder: the instance, and with it the listener objects built by the constructor, is
     * created on the first getInstance call.
     */
    private static class Holder {

        private static NetworkTracer INSTANCE = new NetworkTracer();
    }

    /**
     * Registered only while enabled, so foreground, screen and connectivity changes trigger
     * nothing when tracing is off.
     */
    private void registerListeners() {
        ApiManager.getInstance().addListener(this.foregroundListener);
        NetworkMonitor.getInstance().register(ServiceConfig.getInstance().getContext(), this.connectListener);
    }

    private void unregisterListeners() {
        ApiManager.getInstance().removeListener(this.foregroundListener);
        NetworkMonitor.getInstance().unregister(ServiceConfig.getInstance().getContext(), this.connectListener);
    }

    public static NetworkTracer getInstance() {
        return Holder.INSTANCE;
    }

    private NetworkTracer() {
        initListeners();
    }

    /**
     * tryStartLoop runs on every call, even when the flag is unchanged. Listeners change only on a
     * real transition, so repeated enable calls do not register twice. Disabling does not cancel
     * the timer directly; the next tick sees tracing is not ready and stops itself.
     */
    public void setEnabled(boolean enabled) {
        boolean oldEnabled = this.enabled;
        this.enabled = enabled;
        tryStartLoop();
        if (oldEnabled != enabled) {
            if (enabled) {
                registerListeners();
            } else {
                unregisterListeners();
            }
            uSDKLogger.d(TAG_TRACE, TAG_NET, "enable:" + enabled);
        }
    }

    /**
     * A new URL may start the loop at once if the other conditions already hold; logging in again
     * with the same URL is harmless because tryStartLoop checks loopRunning.
     */
    public void onUserLogin(String url) {
        uSDKLogger.d(TAG_TRACE, TAG_NET, "user login " + url);
        this.userUrl = url;
        tryStartLoop();
    }

    /**
     * Does not cancel the timer; the next tick sees an empty URL and stops the loop.
     */
    public void onUserLogout() {
        this.userUrl = null;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Schedules with no initial delay, so the first ping happens right away and then every
     * PING_INTERVAL_MS.
     */
    private void startTimer(TimerTask task) {
        cancelTimer();
        timer = new Timer();
        timer.schedule(task, 0, PING_INTERVAL_MS);
    }

    /**
     * The readiness check and the setting of loopRunning share the lock, so concurrent triggers
     * start a single timer.
     */
    private void tryStartLoop() {
        synchronized (lock) {
            if (!isTraceReady() || loopRunning) {
                return;
            }
            loopRunning = true;
            startTimer(new TimerTask() {

                @Override
                public void run() {
                    NetworkTracer.this.runPingLoop();
                }
            });
        }
    }

    /**
     * Each tick first rechecks readiness under the lock. If it no longer holds, the tick cancels
     * the timer and clears loopRunning, which lets a later trigger restart the loop. Pinging
     * itself runs outside the lock.
     */
    private void runPingLoop() {
        synchronized (lock) {
            if (!isTraceReady()) {
                if (loopRunning) {
                    cancelTimer();
                }
                loopRunning = false;
                return;
            }
        }
        uSDKLogger.d(TAG_TRACE, TAG_NET, "loop once ...");

        Pinger gateway = getGatewayClient();
        Pinger router = getRouterClient();
        // The session captures the token at the start of the tick, and the report uses that token
        // even if it changes while the pings run.
        final PingSession session = new PingSession(ServiceConfig.getInstance().getToken());

        // The router is pinged only when a gateway pinger exists; with no gateway pinger, no
        // session callback runs and no report is sent for that tick.
        if (gateway != null) {
            // Each addPending is meant to be matched by one onGatewayResult or onRouterResult
            // call, which counts it down in maybeSendReport.
            session.addPending();
            gateway.ping(new Pinger.PingCallback() {

                @Override
                public void onProgress(double percent) {

                }

                @Override
                public void onResult(List<uSDKPingResult> list) {
                    uSDKLogger.d(TAG_TRACE, TAG_NET, "ping gateway success");
                    // Only the first entry is taken, since this pinger was built with a single
                    // URL.
                    session.onGatewayResult(list.get(0));
                }

                @Override
                public void onError(String s) {
                    uSDKLogger.d(TAG_TRACE, TAG_NET, "ping gateway fail!");
                    // A failed ping still counts down the session, with a null result that
                    // sendReport reports as -1 latency and default loss.
                    session.onGatewayResult(null);
                }
            });
            if (router != null) {
                session.addPending();
                router.ping(new Pinger.PingCallback() {

                    @Override
                    public void onProgress(double percent) {

                    }

                    @Override
                    public void onResult(List<uSDKPingResult> list) {
                        uSDKLogger.d(TAG_TRACE, TAG_NET, "ping router success");
                        session.onRouterResult(list.get(0));
                    }

                    @Override
                    public void onError(String s) {
                        uSDKLogger.d(TAG_TRACE, TAG_NET, "ping router fail!!");
                        session.onRouterResult(null);
                    }
                });
            }
        }
    }

    /**
     * Reuses the cached Pinger while the user URL is unchanged and clears the cache when the URL
     * is empty. For example, logging in with URL A builds a pinger, the next tick with A returns
     * the same one, and a later login with B rebuilds it.
     */
    private Pinger getGatewayClient() {
        Pinger gateway = null;
        String gatewayNew = this.userUrl;
        if (TextUtils.isEmpty(gatewayNew)) {
            gatewayUrl = null;
            gatewayClient = null;
        } else {
            if (!TextUtils.equals(gatewayUrl, gatewayNew)) {
                gatewayUrl = gatewayNew;
                List<String> gatewayList = new ArrayList<>();
                gatewayList.add(gatewayUrl);
                gatewayClient = new Pinger.PingBuilder()
                        .setPacketSpec(1, 64)
                        .setInterval(PING_DELAY_MS)
                        .setOutTime(PING_TIMEOUT_MS)
                        .setUrls(gatewayList)
                        .setEnableProgress(false)
                        .build();
            }
            gateway = gatewayClient;
        }
        return gateway;
    }

    /**
     * Reads the router IP afresh on every tick, so a network change produces a new pinger; an
     * empty IP clears the cache and skips the router ping.
     */
    private Pinger getRouterClient() {
        Pinger router = null;
        String routerNew = NetworkUtils.getRouterIp(ServiceConfig.getInstance().getContext());
        if (TextUtils.isEmpty(routerNew)) {
            routerIp = null;
            routerClient = null;
        } else {
            if (!TextUtils.equals(routerNew, routerIp)) {
                routerIp = routerNew;
                List<String> routerList = new ArrayList<>();
                routerList.add(routerIp);
                routerClient = new Pinger.PingBuilder()
                        .setPacketSpec(4, 64)
                        .setInterval(PING_DELAY_MS)
                        .setOutTime(PING_TIMEOUT_MS)
                        .setUrls(routerList)
                        .setEnableProgress(false)
                        .build();
            }
            router = routerClient;
        }
        return router;
    }

    /**
     * Ready means enabled, a non-empty user URL, the app in the foreground and the screen on; the
     * foreground and screen checks run only when the first two hold.
     */
    private boolean isTraceReady() {
        return enabled && !TextUtils.isEmpty(this.userUrl)
                ? isForegroundAndScreenOn()
                : false;
    }

    private boolean isForegroundAndScreenOn() {
        return AppLifecycleMonitor.getInstance().isForeground() && SystemEventReceiver.getInstance().isScreenOn();
    }

    /**
     * Only moving into the foreground or turning the screen on triggers a start attempt; leaving
     * either state is handled by the loop stopping itself at its next tick.
     */
    private void initListeners() {
        this.foregroundListener = new StateListener() {

            @Override
            public void onForegroundChanged(boolean isInForeground) {
                if (isInForeground) {
                    NetworkTracer.this.tryStartLoop();
                }
            }

            @Override
            public void onPowerChanged(boolean isScreenOn) {
                if (isScreenOn) {
                    NetworkTracer.this.tryStartLoop();
                }
            }
        };

        this.connectListener = NetworkTracer.this::onConnectStatusChanged;
    }

    /**
     * Any Wi-Fi or mobile connection is a start trigger; losing connectivity does not stop the
     * loop.
     */
    private void onConnectStatusChanged(NetworkStatus connectStatus) {
        if (connectStatus.isWifiConnected() || connectStatus.isMobileConnected()) {
            tryStartLoop();
        }
    }

    /**
     * Encodes the active network as a number: -1 with no active network and 1 for Wi-Fi. Mobile
     * gives the telephony network type plus 2, but an unknown type stays at NETWORK_TYPE_UNKNOWN.
     * Any other network gives the raw ConnectivityManager type. For example, a mobile network type
     * of 13 is reported as 15.
     */
    private int getNetworkType(Context context) {
        int ret = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                ret = getTelephonyNetworkType(context);
                if (ret != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    ret = ret + 2;
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ret = 1;
            } else {
                ret = networkInfo.getType();
            }
        }

        return ret;

    }

    private int getTelephonyNetworkType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null ? telephonyManager.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    /**
     * Returns 0 when the context is missing, the phone-state permission is not granted, or the
     * subscriber ID cannot be read or lacks the "460" prefix. Otherwise the two characters after
     * that prefix map through the first switch to an intermediate code, then to 1, 2 or 3.
     * Characters the switches do not cover leave 0.
     */
    @SuppressLint("MissingPermission")
    private int getMobileOperatorCode(Context context) {
        int ret = 0;

        if (context == null) {
            return ret;
        }

        if (!phonePermission.checkPermission()) {
            uSDKLogger.i(TAG_TRACE, TAG_NET, "missing permission so return unknown code from getSimOperatorName");
            return ret;
        }

        // get from imsi
        String imsi;
        try {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception here, such as a SecurityException from getSubscriberId or a null
            // TelephonyManager, falls back to 0.
            imsi = telManager.getSubscriberId();
        } catch (Exception e) {
            uSDKLogger.w("getSimOperatorName excp -> %s", e);
            return ret;
        }
        if (imsi != null && imsi.startsWith("460")) {
            String mnc = "";
            try {
                // A subscriber ID shorter than five characters leaves mnc empty, which matches no
                // case and gives 0.
                mnc = imsi.substring(3, 5);
            } catch (StringIndexOutOfBoundsException e) {
                uSDKLogger.w("imsi substring excp -> %s", e);
            }

            int op = -1;
            switch (mnc) {
                case "00":
                    op = 0;
                    break;
                case "02":
                    op = 1;
                    break;
                case "07":
                    op = 3;
                    break;
                case "01":
                case "06":
                case "09":
                    op = 4;
                    break;
                case "11":
                    op = 9;
                    break;
                case "03":
                case "05":
                    op = 7;
                    break;
                case "04":
                    op = 2;
                    break;
                default:
            }

            // 中移动,中联通,中电信
            switch (op) {
                case 0:
                case 1:
                case 2:
                case 3:
                    ret = 1;
                    break;
                // 联通
                case 4:
                case 5:
                case 6:
                    ret = 2;
                    break;
                // 电信
                case 7:
                case 8:
                case 9:
                    ret = 3;
                    break;
                default:
            }
        }

        return ret;
    }

    /**
     * Collects the results of one loop tick and sends one report after every pending ping has
     * answered; a new session per tick keeps results from different ticks apart.
     */
    private class PingSession {

        private uSDKPingResult gatewayResult;

        private uSDKPingResult routerResult;

        /**
         * Incremented before each ping starts and decremented in maybeSendReport; reaching zero
         * sends the report.
         */
        private int pendingCount = 0;

        private String token;

        private PingSession(String token) {
            this.token = token;
        }

        private void onGatewayResult(uSDKPingResult result) {
            this.gatewayResult = result;
            maybeSendReport();
        }

        private void onRouterResult(uSDKPingResult result) {
            this.routerResult = result;
            maybeSendReport();
        }

        private void addPending() {
            this.pendingCount++;
        }

        /**
         * Treats a result as timed out unless at least one reply took less than PING_TIMEOUT_MS; a
         * null result or a missing or empty reply map counts as timed out. For example, replies of
         * 5000 and 120 ms give false, because 120 is under 5000.
         */
        private boolean isPingTimedOut(uSDKPingResult result) {
            boolean timedOut = true;

            if (result == null) {
                return timedOut;
            }

            Map<Integer, PingResultWrapper> resultMap = result.getSequenceNumber2Result();
            if (resultMap == null || resultMap.isEmpty()) {
                return timedOut;
            }
            Iterator<Map.Entry<Integer, PingResultWrapper>> iterator = resultMap.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, PingResultWrapper> tmp = iterator.next();
                PingResultWrapper oneResult = tmp.getValue();
                if (oneResult != null && oneResult.getTimeUse() < PING_TIMEOUT_MS) {
                    timedOut = false;
                    break;
                }
            }

            return timedOut;
        }

        /**
         * Synchronized so gateway and router callbacks count down one at a time; the pre-decrement
         * lets only the last result to arrive trigger sending. An empty token drops the report
         * entirely.
         */
        private synchronized void maybeSendReport() {
            if (--pendingCount <= 0) {
                if (TextUtils.isEmpty(token)) {
                    uSDKLogger.d(TAG_TRACE, TAG_NET, "try send trace with null token so return direct");
                } else {
                    // The report is built on a background executor, since it queries system
                    // services and may request a permission.
                    new AsyncExecutor<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {
                            PingSession.this.sendReport();
                            return null;
                        }
                    }.execute();
                }
            }
        }

        /**
         * Gateway defaults are its=-1 and ilost=1, and router defaults are ats=-1 and alost=4;
         * these are used when that ping failed or never ran. A timed-out ping keeps -1 latency but
         * still reports sent minus received. For example, a gateway that sent 1 and received 0
         * gives ilost 1.
         */
        private void sendReport() {
            Map<String, String> autoNetMap = new HashMap<>();
            autoNetMap.put("ntype", String.valueOf(
                    getNetworkType(ServiceConfig.getInstance().getContext())));
            int rssi = getWifiRssi();
            if (rssi != RSSI_UNKNOWN) {
                autoNetMap.put("dbm", String.valueOf(rssi));
            }
            autoNetMap.put("sp", String.valueOf(
                    getMobileOperatorCode(ServiceConfig.getInstance().getContext())));
            String its = "-1";
            String iLost = "1";
            if (gatewayResult != null) {
                if (isPingTimedOut(gatewayResult)) {
                    its = "-1";
                } else {
                    its = String.valueOf(gatewayResult.getAverageTimeCost());
                }
                iLost = String.valueOf(gatewayResult.getSendCount() - gatewayResult.getReceiveCount());
                // A zero send count is reported as one lost packet rather than zero.
                if (gatewayResult.getSendCount() == 0) {
                    iLost = "1";
                }
            }
            autoNetMap.put("its", its);
            autoNetMap.put("ilost", iLost);

            String ats = "-1";
            String aLost = "4";
            if (routerResult != null) {
                if (isPingTimedOut(routerResult)) {
                    ats = "-1";
                } else {
                    ats = String.valueOf(routerResult.getAverageTimeCost());
                }
                aLost = String.valueOf(routerResult.getSendCount() - routerResult.getReceiveCount());
            }
            autoNetMap.put("ats", ats);
            autoNetMap.put("alost", aLost);
            // the token is added after logging so it never appears in the log
            uSDKLogger.d(TAG_TRACE, TAG_NET, "send netSituation " + autoNetMap.toString());
            autoNetMap.put("tk", token);

            TraceManager.getInstance().addNetNode(autoNetMap);
        }

        /**
         * Returns RSSI_UNKNOWN only when there is no context; with no WifiManager or connection
         * info it returns 0, which sendReport then reports as dbm.
         */
        private int getWifiRssi() {
            int rssi;
            Context context = ServiceConfig.getInstance().getContext();
            if (context == null) {
                rssi = RSSI_UNKNOWN;
            } else {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
                rssi = wifiInfo != null ? wifiInfo.getRssi() : 0;
                uSDKLogger.d(TAG_TRACE, TAG_NET, "wifi rssi：" + rssi);
            }
            return rssi;
        }
    }
}
