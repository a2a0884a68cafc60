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

import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SdkFlowsTest {

    static final String TOKEN = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

    static void await(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Result of an ICallback: "ok" or the error. */
    static final class Result<T> implements ICallback<T>, IuSDKCallback {
        final AtomicReference<Object> value = new AtomicReference<>();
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
            value.set(e == uSDKErrorConst.RET_USDK_OK ? "ok" : e.getErrorId());
        }

        Object get() {
            await(() -> value.get() != null, 20000);
            return value.get();
        }
    }

    @Before
    public void phoneOnWifi() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        uSDKManager sdk = uSDKManager.getSingleInstance();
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
        assertEquals(uSDKState.STATE_UNSTART, sdk.getSDKState());
    }

    @Test
    public void cloudSessionAndDeviceLists() {
        uSDKDeviceManager dm = uSDKDeviceManager.getSingleInstance();
        AtomicReference<List<uSDKDevice>> added = new AtomicReference<>();
        dm.setDeviceManagerListener(new IuSDKDeviceManagerListener() {
            @Override public void onDevicesAdd(List<uSDKDevice> devices) { added.set(devices); }
            @Override public void onDevicesRemove(List<uSDKDevice> devices) { }
            @Override public void onDeviceBind(String deviceId) { }
            @Override public void onDeviceUnBind(String deviceId) { }
            @Override public void onCloudConnectionStateChange(uSDKCloudConnectionState state) { }
        });
        await(() -> dm.getDevice("0007A8B10002") != null, 5000);
        assertNotNull(dm.getDevice("0007A8B10002"));
        Result<Void> connected = new Result<>();
        dm.connectToCloud(new uSDKUserInfo.Builder().setUserID("u1").setUserToken(TOKEN).build(), connected);
        assertEquals("ok", connected.get());
        await(() -> dm.getCloudConnectionState() == uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED, 5000);
        assertEquals(uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED, dm.getCloudConnectionState());
        Result<Void> gone = new Result<>();
        dm.disconnectToCloud(gone);
        assertEquals("ok", gone.get());
    }

    @Test
    public void connectReadWriteOperateDisconnect() {
        uSDKDeviceManager dm = uSDKDeviceManager.getSingleInstance();
        await(() -> dm.getDevice("0007A8B10002") != null, 5000);
        uSDKDevice washer = dm.getDevice("0007A8B10002");
        List<uSDKDeviceStatusConst> steps = new java.util.concurrent.CopyOnWriteArrayList<>();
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
        assertEquals(java.util.Arrays.asList(uSDKDeviceStatusConst.STATUS_OFFLINE,
                uSDKDeviceStatusConst.STATUS_CONNECTED, uSDKDeviceStatusConst.STATUS_READY), steps);
        assertEquals("cotton", washer.getAttributeMap().get("washProgram").getValue());

        Result<Void> write = new Result<>();
        washer.writeAttribute("washProgram", "wool", write);
        assertEquals("ok", write.get());
        AtomicReference<String> read = new AtomicReference<>();
        washer.readAttribute("washProgram", (err, value) -> read.set(err.getErrorId() + " " + value));
        await(() -> read.get() != null, 5000);
        assertEquals("0 wool", read.get());

        Result<Void> op = new Result<>();
        washer.execOperation("startWash", java.util.Arrays.asList(new uSDKArgument("onOffStatus", "true"),
                new uSDKArgument("remainingMinutes", "45")), op);
        assertEquals("ok", op.get());
        await(() -> changed.contains("remainingMinutes=45"), 5000);
        assertTrue(changed.toString(), changed.containsAll(java.util.Arrays.asList("washProgram=wool",
                "onOffStatus=true", "remainingMinutes=45")));

        Result<Void> disconnect = new Result<>();
        washer.disconnect(disconnect);
        assertEquals("ok", disconnect.get());
        assertEquals(uSDKDeviceStatusConst.STATUS_UNCONNECT, washer.getStatus());
    }
}
