/*
 * Drives the SDK end to end under Robolectric through start and stop, cloud sessions and device
 * lists, a device's connect, read, write, operate and disconnect, SmartLink and SoftAP binding,
 * bind and unbind, and error paths. The setup puts the emulated phone on Wi-Fi and starts the
 * singleton uSDKManager only when it is not already started, so state carries over between tests,
 * and tests that stop the SDK rely on the next setup to restart it. Asynchronous results land in
 * Result or Bind holders, whose get() polls through await, which pumps the main looper until the
 * value appears or the deadline passes. Native messages are injected with fromNative.
 */
package com.galdarix.uhome.usdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galdarix.uhome.nativestub.ShadowSearchNative;
import com.galdarix.uhome.search.service.SearchNative;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.BaseNative;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SdkFlowsTest {

    /**
     * User token sent to connectToCloud wherever a working cloud session is expected; errorPaths
     * uses another token to get a failed session.
     */
    public static final String TOKEN = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

    /**
     * Polls done until it is true or ms milliseconds pass, idling the main looper each round so
     * callbacks posted to it run, and sleeping 20 ms so background threads can progress. It never
     * fails on timeout itself; callers assert afterwards. The final idle flushes anything posted
     * after the last check, for instance when done turned true on a worker thread.
     */
    static void await(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure instead of an early, silent return.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Result of an ICallback: "ok" or the error. */
    static final class Result<T> implements ICallback<T>, IuSDKCallback {
        /**
         * Null until a callback fires, then "ok" on success or the error code as an Integer; the
         * atomic reference lets the callback thread publish the value to the polling test thread.
         */
        final AtomicReference<Object> value = new AtomicReference<>();
        /**
         * Written before value is set, so a reader that has seen "ok" also sees the data.
         */
        T data;

        @Override
        public void onSuccess(T d) {
            data = d;
            value.set("ok");
        }

        @Override
        public void onFailure(uSDKError e) {
            value.set(e.getCode());
        }

        @Override
        public void onCallback(uSDKErrorConst e) {
            // Mapping RET_USDK_OK to "ok" lets both callback styles be compared against the same
            // string.
            value.set(e == uSDKErrorConst.RET_USDK_OK ? "ok" : e.getErrorId());
        }

        Object get() {
            // The 20 s wait covers SDK start; if nothing arrives it returns null, so the caller's
            // assertEquals fails showing null.
            await(() -> value.get() != null, 20000);
            return value.get();
        }
    }

    /**
     * Runs before each test: sets the Android id, reports a connected Wi-Fi network, broadcasts
     * the connectivity change, keeps local devices online, and starts the SDK only when it is not
     * already started. Setup fails here if start does not report ok within 20 s.
     */
    @Before
    public void phoneOnWifi() {
        Context app = RuntimeEnvironment.getApplication();
        // the phone's Android id, which HiWifiSettings sends to the router as the client id
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5a1f0c2d3e4b6978");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Sticky, so receivers registered later during init still receive the connectivity state.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        uSDKManager sdk = uSDKManager.getSingleInstance();
        // Set before any start so discovery already runs under this setting.
        uSDKDeviceManager.getSingleInstance().setKeepLocalOnline(true);
        if (!sdk.isStarted()) {
            sdk.init(RuntimeEnvironment.getApplication());
            Result<Void> started = new Result<>();
            sdk.startSDK(new uSDKStartOptions.Builder().setAppID("MB-TEST-0000").setAppKey("k").build(), started);
            assertEquals("ok", started.get());
        }
    }

    @Test
    public void startAndStop() {
        uSDKManager sdk = uSDKManager.getSingleInstance();
        assertEquals(uSDKState.STATE_STARTED, sdk.getSDKState());
        assertNotNull(sdk.getClientId());
        Result<Void> stopped = new Result<>();
        sdk.stopSDK(stopped);
        assertEquals("ok", stopped.get());
        // Stopping returns the state to STATE_UNSTART; the next setup restarts the SDK.
        assertEquals(uSDKState.STATE_UNSTART, sdk.getSDKState());
    }

    /** The LAN search; while failing is set, its start fails after the other modules have reported. */
    @Implements(SearchNative.class)
    public static class LateFailingSearch extends ShadowSearchNative {
        /**
         * Volatile because the test thread writes it while startSearch may run on another thread.
         */
        static volatile boolean failing;

        @Override
        @Implementation
        protected int startSearch(int module) {
            // Only module 1 is delayed, and only while failing is set; every other call goes to
            // the normal shadow. The 1 s sleep lets the other modules report first, so this
            // failure is the last report the start receives.
            if (!failing || module != 1) {
                return super.startSearch(module);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The ERR_INTERNAL id is returned as the native result code for this module.
            return ErrorConst.ERR_INTERNAL.getErrorId();
        }
    }

    /**
     * Stops the SDK first so startSDK runs again under the failing shadow, then expects the start
     * callback to carry ERR_INTERNAL's id and the SDK to stay unstarted; the flag is cleared in
     * finally so it does not leak into later tests.
     */
    @Test
    @Config(shadows = LateFailingSearch.class)
    public void startFailsWhenTheLastModuleFails() {
        uSDKManager sdk = uSDKManager.getSingleInstance();
        Result<Void> stopped = new Result<>();
        sdk.stopSDK(stopped);
        assertEquals("ok", stopped.get());
        LateFailingSearch.failing = true;
        try {
            Result<Void> started = new Result<>();
            sdk.startSDK(new uSDKStartOptions.Builder().setAppID("MB-TEST-0000").setAppKey("k").build(), started);
            assertEquals(uSDKErrorConst.ERR_INTERNAL.getErrorId(), started.get());
        } finally {
            LateFailingSearch.failing = false;
        }
        assertEquals(uSDKState.STATE_UNSTART, sdk.getSDKState());
    }

    /** Collects the device manager's add and bind events. */
    static List<String> listen() {
        // Copy-on-write because listener callbacks may arrive on another thread while the test
        // reads the list.
        List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        uSDKDeviceManager.getSingleInstance().setDeviceManagerListener(new IuSDKDeviceManagerListener() {
            @Override public void onDevicesAdd(List<uSDKDevice> devices) {
                for (uSDKDevice d : devices) {
                    events.add("add " + d.getDeviceId());
                }
            }
            @Override public void onDevicesRemove(List<uSDKDevice> devices) { }
            @Override public void onDeviceBind(String deviceId) { events.add("bind " + deviceId); }
            @Override public void onDeviceUnBind(String deviceId) { events.add("unbind " + deviceId); }
            @Override public void onCloudConnectionStateChange(uSDKCloudConnectionState state) { }
        });
        return events;
    }

    @Test
    public void cloudSessionAndDeviceLists() {
        uSDKDeviceManager dm = uSDKDeviceManager.getSingleInstance();
        // Waits for LAN discovery to report the second device; the assertion after it prints the
        // collected ids if either device is missing.
        await(() -> dm.getDevice("0007A8B10002") != null, 5000);
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (uSDKDevice d : dm.getDeviceList()) {
            ids.add(d.getDeviceId());
        }
        assertTrue(ids.toString(), ids.containsAll(java.util.Arrays.asList("0007A8B10001", "0007A8B10002")));
        Result<Void> connected = new Result<>();
        dm.connectToCloud(new uSDKUserInfo.Builder().setUserID("u1").setUserToken(TOKEN).build(), connected);
        // "ok" only means the connect request was accepted; the session state arrives later, hence
        // the await on CONNECTED.
        assertEquals("ok", connected.get());
        await(() -> dm.getCloudConnectionState() == uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED, 5000);
        assertEquals(uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED, dm.getCloudConnectionState());
        // Once the session is up, the first device is expected to gain the remote net type as
        // well.
        await(() -> dm.getDevice("0007A8B10001").isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE), 5000);
        assertTrue(dm.getDevice("0007A8B10001").isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE));
        Result<Void> gone = new Result<>();
        // Disconnecting leaves later tests without a session; signIn opens one again when needed.
        dm.disconnectToCloud(gone);
        assertEquals("ok", gone.get());
    }

    @Test
    public void connectReadWriteOperateDisconnect() throws Exception {
        uSDKDeviceManager dm = uSDKDeviceManager.getSingleInstance();
        await(() -> dm.getDevice("0007A8B10002") != null, 5000);
        uSDKDevice washer = dm.getDevice("0007A8B10002");
        List<uSDKDeviceStatusConst> steps = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each attribute change is recorded as name=value, so e.g. the write below shows up as
        // "washProgram=wool".
        List<String> changed = new java.util.concurrent.CopyOnWriteArrayList<>();
        washer.setDeviceListener(new IuSDKDeviceListener() {
            @Override public void onDeviceAlarm(uSDKDevice d, List<uSDKDeviceAlarm> alarms) { }
            @Override public void onDeviceAttributeChange(uSDKDevice d, List<uSDKDeviceAttribute> attrs) {
                for (uSDKDeviceAttribute a : attrs) {
                    changed.add(a.getName() + "=" + a.getValue());
                }
            }
            @Override public void onDeviceOnlineStatusChange(uSDKDevice d, uSDKDeviceStatusConst st, int err) {
                steps.add(st);
            }
            @Override public void onDeviceBaseInfoChange(uSDKDevice d) { }
            @Override public void onSubDeviceListChange(uSDKDevice d, java.util.ArrayList<uSDKDevice> subs) { }
        });
        Result<Void> connect = new Result<>();
        washer.connectNeedProperties(connect);
        assertEquals("ok", connect.get());
        await(() -> washer.getStatus() == uSDKDeviceStatusConst.STATUS_READY, 5000);
        // The exact sequence is required: offline, then connected, then ready, with no other
        // status in between.
        assertEquals(java.util.Arrays.asList(uSDKDeviceStatusConst.STATUS_OFFLINE,
                uSDKDeviceStatusConst.STATUS_CONNECTED, uSDKDeviceStatusConst.STATUS_READY), steps);
        assertEquals("cotton", washer.getAttributeMap().get("washProgram").getValue());

        Result<Void> write = new Result<>();
        washer.writeAttribute("washProgram", "wool", write);
        assertEquals("ok", write.get());
        // read returns error id and value joined by a space, so "0 wool" means no error and the
        // new value.
        assertEquals("0 wool", read(washer, "washProgram"));

        Result<Void> op = new Result<>();
        washer.execOperation("startWash", java.util.Arrays.asList(new uSDKArgument("onOffStatus", "true"),
                new uSDKArgument("remainingMinutes", "45")), op);
        assertEquals("ok", op.get());
        // Attribute changes from the operation arrive asynchronously; the test waits for the last
        // one before checking all three.
        await(() -> changed.contains("remainingMinutes=45"), 5000);
        assertTrue(changed.toString(), changed.containsAll(java.util.Arrays.asList("washProgram=wool",
                "onOffStatus=true", "remainingMinutes=45")));

        // the appliance drops off the LAN: the native core reports it offline
        fromNative("{\"device_state_notify\":{\"module\":\"local\",\"devId\":\"0007A8B10002\","
                + "\"state\":\"OFFLINE\",\"errNo\":0}}");
        // The status changes here only because of the injected native message.
        await(() -> washer.getStatus() == uSDKDeviceStatusConst.STATUS_OFFLINE, 5000);
        assertEquals(uSDKDeviceStatusConst.STATUS_OFFLINE, steps.get(steps.size() - 1));

        Result<Void> disconnect = new Result<>();
        washer.disconnect(disconnect);
        assertEquals("ok", disconnect.get());
        // After disconnect the status is STATUS_UNCONNECT, which differs from the offline status
        // reached before it.
        assertEquals(uSDKDeviceStatusConst.STATUS_UNCONNECT, washer.getStatus());
    }

    /** Reads an attribute: its error id and value. */
    static String read(uSDKDevice device, String name) {
        AtomicReference<String> read = new AtomicReference<>();
        // The callback formats its result as error id, space, value; with id 0 and value "wool" it
        // gives "0 wool". After 5 s without a callback this returns null.
        device.readAttribute(name, (err, value) -> read.set(err.getErrorId() + " " + value));
        await(() -> read.get() != null, 5000);
        return read.get();
    }

    /** Hands a message to the SDK as the native core sends it: base64, through BaseNative.callback. */
    static void fromNative(String json) throws Exception {
        // Reads the private sdkNative field of the SDKBaseNativeService singleton, then passes the
        // JSON's bytes, base64-encoded without line breaks, to its callback.
        java.lang.reflect.Field sdkNative = SDKBaseNativeService.class.getDeclaredField("sdkNative");
        sdkNative.setAccessible(true);
        ((BaseNative) sdkNative.get(SDKBaseNativeService.getInstance()))
                .callback(android.util.Base64.encodeToString(json.getBytes(), android.util.Base64.NO_WRAP));
    }

    /** Progress steps and the result of a bind. */
    static final class Bind implements com.galdarix.uhome.usdk.bind.ISoftApResultCallback<uSDKDevice> {
        /**
         * Progress holds BindProgress names in arrival order, with "switchNetwork" inserted when
         * the network switch is notified.
         */
        final List<String> progress = new java.util.concurrent.CopyOnWriteArrayList<>();
        /**
         * Holds the device on success or the error code as an Integer on failure.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override public void notifyProgress(com.galdarix.uhome.usdk.bind.BindProgress p, String devId, String uplusId) {
            progress.add(p.name());
        }
        @Override public void onSuccess(uSDKDevice device) { result.set(device); }
        @Override public void onFailure(uSDKError error) { result.set(error.getCode()); }
        @Override public void switchNetworkNotify() { progress.add("switchNetwork"); }

        Object get() {
            // 60 s matches the bind timeouts the tests pass.
            await(() -> result.get() != null, 60000);
            return result.get();
        }
    }

    public static void signIn() {
        uSDKDeviceManager dm = uSDKDeviceManager.getSingleInstance();
        // Does nothing when a session is already connected; otherwise a disconnect comes first and
        // its result is ignored because it may fail, then connects with TOKEN and waits up to 5 s
        // for CONNECTED without asserting it.
        if (dm.getCloudConnectionState() != uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED) {
            // another user's session that did not come up is closed first, whatever state it is in
            Result<Void> gone = new Result<>();
            dm.disconnectToCloud(gone);
            gone.get();
            Result<Void> connected = new Result<>();
            dm.connectToCloud(new uSDKUserInfo.Builder().setUserID("u1").setUserToken(TOKEN).build(), connected);
            assertEquals("ok", connected.get());
            await(() -> dm.getCloudConnectionState() == uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED,
                    5000);
        }
    }

    @Test
    public void smartLinkAndSoftApBinding() {
        // Both binds need a cloud session, so one is opened first if none is connected.
        signIn();
        List<String> events = listen();
        Bind smartLink = new Bind();
        com.galdarix.uhome.usdk.bind.Binding.getSingleInstance().bindDeviceBySmartLink(
                new com.galdarix.uhome.usdk.bind.SmartLinkBindInfo.Builder().routerInfo("HomeNet", "home-pass-2026")
                        .timeout(60).build(), smartLink);
        Object device = smartLink.get();
        assertTrue(String.valueOf(device), device instanceof uSDKDevice);
        assertEquals("0007A8B10003", ((uSDKDevice) device).getDeviceId());
        // The SmartLink-bound device must also surface through the device manager's add event.
        assertTrue(events.toString(), events.contains("add 0007A8B10003"));

        Bind softAp = new Bind();
        com.galdarix.uhome.usdk.bind.Binding.getSingleInstance().bindDeviceBySoftAp(
                new com.galdarix.uhome.usdk.bind.SoftApBindInfo.Builder().routerInfo("HomeNet", "", "home-pass-2026")
                        .iotDevBssid("0007A8B1F004")
                        .timeout(60).build(), softAp);
        device = softAp.get();
        assertTrue(String.valueOf(device), device instanceof uSDKDevice);
        assertEquals("0007A8B10004", ((uSDKDevice) device).getDeviceId());
        // The exact progress order is required: switchNetwork falls between sending the config and
        // binding the device.
        assertEquals(java.util.Arrays.asList("CONNECT_DEVICE", "SEND_CONFIG_INFO", "switchNetwork", "BIND_DEVICE"),
                softAp.progress);
    }

    @Test
    public void bindAndUnbind() {
        signIn();
        uSDKDeviceManager dm = uSDKDeviceManager.getSingleInstance();
        // Registered before the bind so its event is not missed.
        List<String> events = listen();
        await(() -> dm.getDevice("0007A8B10002") != null, 5000);
        uSDKDevice washer = dm.getDevice("0007A8B10002");
        Result<Void> bound = new Result<>();
        dm.bindDevice(washer, "Washer", 30, bound);
        assertEquals("ok", bound.get());
        await(() -> events.contains("bind 0007A8B10002"), 5000);
        // The list must hold only the bind event, with no add or unbind events around it.
        assertEquals(java.util.Collections.singletonList("bind 0007A8B10002"), events);

        Result<Void> unbound = new Result<>();
        dm.unbindDevice(washer, 30, unbound);
        assertEquals("ok", unbound.get());
    }

    @Test
    public void errorPaths() {
        uSDKDeviceManager dm = uSDKDeviceManager.getSingleInstance();
        // a token the cloud does not accept: the session fails
        Result<Void> gone = new Result<>();
        dm.disconnectToCloud(gone);
        assertEquals("ok", gone.get());
        Result<Void> wrong = new Result<>();
        dm.connectToCloud(new uSDKUserInfo.Builder().setUserID("u1").setUserToken("not-a-user").build(), wrong);
        // A bad token is still accepted at the call ("ok"); the rejection shows only later as the
        // CONNECT_FAILED state, whereas an empty token is refused right away with INVALID_PARAM.
        assertEquals("ok", wrong.get());
        await(() -> dm.getCloudConnectionState() == uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECT_FAILED,
                5000);
        assertEquals(uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECT_FAILED, dm.getCloudConnectionState());
        Result<Void> noToken = new Result<>();
        dm.connectToCloud(new uSDKUserInfo.Builder().setUserID("u1").setUserToken("").build(), noToken);
        assertEquals(uSDKErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), noToken.get());

        // binding with the wrong user: the device key does not match, the cloud refuses
        Bind badPassword = new Bind();
        com.galdarix.uhome.usdk.bind.Binding.getSingleInstance().bindDeviceBySmartLink(
                new com.galdarix.uhome.usdk.bind.SmartLinkBindInfo.Builder().routerInfo("HomeNet", "short")
                        .timeout(60).build(), badPassword);
        // The 5-character password "short" is below the 8 characters SmartLinkBindCheckTest shows
        // as the shortest accepted, so the bind fails with PASSWORD_LENGTH_INVALID.
        assertEquals(uSDKErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.getErrorId(), badPassword.get());
        Bind longSsid = new Bind();
        com.galdarix.uhome.usdk.bind.Binding.getSingleInstance().bindDeviceBySoftAp(
                new com.galdarix.uhome.usdk.bind.SoftApBindInfo.Builder()
                        .routerInfo("HomeNet-with-a-name-longer-than-32", "", "home-pass-2026")
                        .iotDevBssid("0007A8B1F004").timeout(60).build(), longSsid);
        // The SSID has 34 characters, over the 32 accepted, so the SoftAP bind fails with
        // INVALID_PARAM.
        assertEquals(uSDKErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), longSsid.get());

        // an unknown attribute, and a device that left the LAN
        await(() -> dm.getDevice("0007A8B10001") != null, 5000);
        uSDKDevice ac = dm.getDevice("0007A8B10001");
        Result<Void> connect = new Result<>();
        ac.connectNeedProperties(connect);
        assertEquals("ok", connect.get());
        // The device must be ready first so the read failure comes from the unknown attribute name
        // and not from the connection.
        await(() -> ac.getStatus() == uSDKDeviceStatusConst.STATUS_READY, 5000);
        AtomicReference<Integer> read = new AtomicReference<>();
        ac.readAttribute("noSuchAttribute", (err, value) -> read.set(err.getErrorId()));
        await(() -> read.get() != null, 5000);
        assertEquals(Integer.valueOf(uSDKErrorConst.ERR_USDK_DEVICE_READ_ATTR.getErrorId()), read.get());

        // bind: no device, and a timeout outside 20..120 s
        Result<Void> noDevice = new Result<>();
        // A null device is refused with INVALID_PARAM, as is the 10 s timeout below.
        dm.bindDevice(null, "x", 30, noDevice);
        assertEquals(uSDKErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), noDevice.get());
        Result<Void> shortTimeout = new Result<>();
        dm.bindDevice(ac, "x", 10, shortTimeout);
        assertEquals(uSDKErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), shortTimeout.get());

        // SDK stopped: calls that need it are refused
        Result<Void> stopped = new Result<>();
        // Stopping last leaves the SDK unstarted for the next setup to restart.
        uSDKManager.getSingleInstance().stopSDK(stopped);
        assertEquals("ok", stopped.get());
        Bind notStarted = new Bind();
        com.galdarix.uhome.usdk.bind.Binding.getSingleInstance().bindDeviceBySmartLink(
                new com.galdarix.uhome.usdk.bind.SmartLinkBindInfo.Builder().routerInfo("HomeNet", "home-pass-2026")
                        .timeout(60).build(), notStarted);
        // With the SDK stopped, even a valid bind request is refused with the UNSTARTED id.
        assertEquals(uSDKErrorConst.ERR_USDK_UNSTARTED.getErrorId(), notStarted.get());
    }
}
