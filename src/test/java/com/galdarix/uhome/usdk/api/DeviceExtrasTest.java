/*
 * Checks the uSDKDevice features beyond reading and writing attributes, and the error codes they
 * return: operations with arguments, link quality from the LAN and from the cloud, bind info,
 * device tokens, module OTA and board FOTA. Before each test the SDK is started and the phone is
 * put on Wi-Fi. Devices are then fetched with device(), which waits for discovery, or with
 * ready(), which also connects the device. The SDK's managers are singletons that keep state
 * between tests, so the helpers look at the current state before they change it. Every
 * asynchronous answer lands in a Result, an AtomicReference or an Ota, and is polled with
 * SdkFlowsTest.await.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.SdkFlowsTest.TOKEN;
import static com.galdarix.uhome.usdk.api.SdkFlowsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;
import com.galdarix.uhome.nativestub.NativeCore;
import com.galdarix.uhome.usdk.api.SdkFlowsTest.Result;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** uSDKDevice calls beyond read and write, each from its public call, on the devices of stubs/allinone.json. */
@RunWith(RobolectricTestRunner.class)
public class DeviceExtrasTest {

    /** Module OTA candidate (eSDK_WIFI_AC e_2.6.10 on R_4.0.00), on the LAN, not bound. */
    static final String OTA_DEVICE = "0007A8B10005";
    /** Takes device tokens and reports its link quality; bound. */
    static final String AUTH_DEVICE = "0007A8B10006";
    /** Board GX-WH-60 at 1.0.3, for which the cloud has 1.1.0; bound. */
    static final String FOTA_DEVICE = "0007A8B10007";
    /**
     * The tests use these two for error cases: the washer has no link quality report and takes no
     * device tokens, and the AC is reachable remotely but the cloud offers no board firmware for
     * it.
     */
    static final String WASHER = "0007A8B10002";
    static final String AC = "0007A8B10001";

    /**
     * Runs the shared start-up before every test, so each test finds the SDK started even when an
     * earlier test stopped it.
     */
    @Before
    public void started() {
        // phoneOnWifi is an instance method, so a throwaway SdkFlowsTest instance is enough to run
        // it.
        new SdkFlowsTest().phoneOnWifi();
    }

    /** Signs in with the user's token, ending first any session left by an earlier sign-in. */
    static void signIn() {
        uSDKDeviceManager dm = uSDKDeviceManager.getSingleInstance();
        // Does nothing when a session is already connected, so tests that sign in one after
        // another reuse the same session.
        if (dm.getCloudConnectionState() != uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED) {
            Result<Void> gone = new Result<>();
            dm.disconnectToCloud(gone);
            // This disconnect must succeed, unlike the one in SdkFlowsTest.signIn, which ignores
            // its outcome. The state is still not connected afterwards, so SdkFlowsTest.signIn
            // disconnects once more and then connects with TOKEN.
            assertEquals("ok", gone.get());
            SdkFlowsTest.signIn();
        }
    }

    /**
     * Discovery is asynchronous, so this waits up to 5 s for the manager to list the id. If the id
     * never appears, it returns null and the caller fails on first use.
     */
    static uSDKDevice device(String id) {
        uSDKDeviceManager dm = uSDKDeviceManager.getSingleInstance();
        await(() -> dm.getDevice(id) != null, 5000);
        return dm.getDevice(id);
    }

    static uSDKDevice ready(String id) {
        uSDKDevice d = device(id);
        // Connects only when the device is not already ready, because a device stays connected in
        // the singleton manager from one test to the next.
        if (d.getStatus() != uSDKDeviceStatusConst.STATUS_READY) {
            Result<Void> connect = new Result<>();
            d.connectNeedProperties(connect);
            assertEquals("ok", connect.get());
            // The connect callback's "ok" only acknowledges the request; READY comes later, so the
            // status is polled before the final assertion.
            await(() -> d.getStatus() == uSDKDeviceStatusConst.STATUS_READY, 5000);
        }
        assertEquals(uSDKDeviceStatusConst.STATUS_READY, d.getStatus());
        return d;
    }

    /** Collects attribute changes. */
    static List<String> changes(uSDKDevice d) {
        // Listener callbacks can arrive on another thread while the test reads the list, so a
        // copy-on-write list is used. Entries have the form "name=value".
        List<String> changed = new CopyOnWriteArrayList<>();
        d.setDeviceListener(new DeviceListener() {
            @Override public void onDeviceAlarm(uSDKDevice dev, List<uSDKDeviceAlarm> alarms) { }
            @Override public void onDeviceAttributeChange(uSDKDevice dev, List<uSDKDeviceAttribute> attrs) {
                for (uSDKDeviceAttribute a : attrs) {
                    changed.add(a.getName() + "=" + a.getValue());
                }
            }
            @Override public void onDeviceOnlineStatusChange(uSDKDevice dev, uSDKDeviceStatusConst st, int err) { }
            @Override public void onDeviceBaseInfoChange(uSDKDevice dev) { }
            @Override public void onSubDeviceListChange(uSDKDevice dev, ArrayList<uSDKDevice> subs) { }
        });
        return changed;
    }

    @Test
    public void operationWithArguments() {
        uSDKDevice d = ready(AUTH_DEVICE);
        // The listener is attached after the device is ready, so only changes caused by the
        // operation are recorded.
        List<String> changed = changes(d);
        Result<Void> op = new Result<>();
        d.execOperation("setPower", Collections.singletonList(new uSDKArgument("onOffStatus", "true")), 20, op);
        assertEquals("ok", op.get());
        await(() -> changed.contains("onOffStatus=true"), 5000);
        // Comparing the whole list, not just checking that it contains the entry, shows the
        // operation produced exactly one attribute change.
        assertEquals(Collections.singletonList("onOffStatus=true"), changed);
    }

    @Test
    public void networkQuality() {
        uSDKDevice d = ready(AUTH_DEVICE);
        Result<uSDKNetworkQualityInfo> quality = new Result<>();
        d.getNetworkQuality(quality);
        assertEquals("ok", quality.get());
        // All five values go into one list so that a mismatch shows them all. The order is
        // strength, local round trip, local loss, remote round trip, remote loss.
        assertEquals(Arrays.asList(36, 12, 1, 85, 3), Arrays.asList(quality.data.getStrength(),
                quality.data.getLocalRoundTripTime(), quality.data.getLocalPacketLossRate(),
                quality.data.getRemoteRoundTripTime(), quality.data.getRemotePacketLossRate()));
    }

    @Test
    public void networkQualityFromTheCloud() {
        signIn();
        // The cloud query only needs the device to be known, not connected on the LAN, so device()
        // is used rather than ready().
        uSDKDevice d = device(AUTH_DEVICE);
        AtomicReference<String> got = new AtomicReference<>();
        // The error id, level and strength go into one string so one assertion checks all three;
        // error id 0 means success.
        d.getDeviceNetQuality((err, level, strength) -> got.set(err.getErrorId() + " " + level + " " + strength));
        await(() -> got.get() != null, 10000);
        assertEquals("0 GOOD 36", got.get());
    }

    @Test
    public void bindInfoAndGateway() {
        // No sign-in is needed here, because the user token is passed to the call directly.
        uSDKDevice d = device(AUTH_DEVICE);
        AtomicReference<String> info = new AtomicReference<>();
        d.getDeviceBindInfo(TOKEN, (err, bindInfo) -> info.set(err.getErrorId() + " " + bindInfo));
        await(() -> info.get() != null, 10000);
        // The expected bind info is computed by NativeCore.bindKey from the same device id and
        // token.
        assertEquals("0 " + NativeCore.bindKey(AUTH_DEVICE, TOKEN), info.get());

        Result<Void> gateway = new Result<>();
        d.setDeviceGatewayAndPort("gw.iot-service.example", 56811, gateway);
        assertEquals("ok", gateway.get());
    }

    @Test
    public void deviceToken() {
        // authToDevice is called after sign-in and on a READY device.
        signIn();
        uSDKDevice d = ready(AUTH_DEVICE);
        Result<Void> auth = new Result<>();
        d.authToDevice(auth);
        assertEquals("ok", auth.get());
        // The auth state is read back after each call: true after authToDevice, false after
        // authToDeviceInvalid.
        assertEquals("ok true", authState(d));

        Result<Void> invalid = new Result<>();
        d.authToDeviceInvalid(invalid);
        assertEquals("ok", invalid.get());
        assertEquals("ok false", authState(d));
    }

    /**
     * Returns "ok true" or "ok false" on success, or the error's String.valueOf on failure. It
     * returns null if neither callback arrives within 10 s.
     */
    static String authState(uSDKDevice d) {
        AtomicReference<String> state = new AtomicReference<>();
        d.getDeviceAuthState(new com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback<Boolean>() {
            @Override public void onSuccess(Boolean authed) { state.set("ok " + authed); }
            @Override public void onFail(uSDKErrorConst error) { state.set(String.valueOf(error)); }
        });
        await(() -> state.get() != null, 10000);
        return state.get();
    }

    /** Progress steps and the results of module OTA calls. */
    static final class Ota implements IuSDKOTACallback {
        /**
         * Each progress entry is "status progress", for example "sendUpgradePackage 0.25".
         */
        final List<String> progress = new CopyOnWriteArrayList<>();
        /**
         * Holds "ok" for success and the Integer error id otherwise, so expected values must be
         * error ids, not the constants.
         */
        final List<Object> results = new CopyOnWriteArrayList<>();

        @Override public void progressNotify(uSDKOTAStatusInfo status) {
            progress.add(status.getUpgradeStatus() + " " + status.getUpgradeProgress());
        }
        @Override public void onCallback(uSDKErrorConst error) {
            results.add(error == uSDKErrorConst.RET_USDK_OK ? "ok" : error.getErrorId());
        }

        /**
         * Waits up to 20 s for at least count results and returns the live list. If fewer arrived,
         * the caller's assertion fails on the shorter list.
         */
        List<Object> get(int count) {
            await(() -> results.size() >= count, 20000);
            return results;
        }

        Object get() {
            // Throws IndexOutOfBoundsException when no result arrived in time.
            return get(1).get(0);
        }
    }

    @Test
    public void moduleOta() {
        uSDKDevice d = device(OTA_DEVICE);
        // isModuleNeedOTA only becomes true once the SDK knows the module's firmware, so it is
        // polled first.
        await(d::isModuleNeedOTA, 5000);
        assertTrue(d.isModuleNeedOTA());
        Ota ota = new Ota();
        d.moduleOTA(ota);
        // The second call is refused while the first upgrade is running, so its
        // ERR_USDK_MODULE_IS_OTAING comes first in the results and the first call's "ok" comes
        // second.
        d.moduleOTA(ota); // while the first one runs
        assertEquals(Arrays.asList(uSDKErrorConst.ERR_USDK_MODULE_IS_OTAING.getErrorId(), "ok"), ota.get(2));
        // Four package-sending steps in quarters, then two restart steps, all sent to the same
        // callback.
        assertEquals(Arrays.asList("sendUpgradePackage 0.25", "sendUpgradePackage 0.5", "sendUpgradePackage 0.75",
                "sendUpgradePackage 1.0", "moduleRestart 0.01", "moduleRestart 1.0"), ota.progress);
        // After the upgrade the module reports e_2.6.90 as its SmartLink software version.
        assertEquals("e_2.6.90", d.getSmartLinkSoftwareVersion());
        await(() -> !d.isModuleNeedOTA(), 5000);
        assertFalse(d.isModuleNeedOTA());
        Ota again = new Ota();
        d.moduleOTA(again);
        // A third upgrade on the now current module is refused with ERR_USDK_DONT_NEED_OTA.
        assertEquals(uSDKErrorConst.ERR_USDK_DONT_NEED_OTA.getErrorId(), again.get());
    }

    @Test
    public void boardFota() {
        signIn();
        uSDKDevice d = device(FOTA_DEVICE);
        // The FOTA calls go through the cloud, so the test waits until the device is reachable
        // remotely after sign-in.
        await(() -> d.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE), 5000);
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        // Only board FOTA status changes are recorded; the other callbacks do nothing.
        d.setDeviceListener(new DeviceListener() {
            @Override public void onBoardFOTAStatusChange(uSDKDevice dev, FOTAStatusInfo status) {
                statuses.add(status.getUpgradeStatus());
            }
            @Override public void onDeviceAlarm(uSDKDevice dev, List<uSDKDeviceAlarm> alarms) { }
            @Override public void onDeviceAttributeChange(uSDKDevice dev, List<uSDKDeviceAttribute> attrs) { }
            @Override public void onDeviceOnlineStatusChange(uSDKDevice dev, uSDKDeviceStatusConst st, int err) { }
            @Override public void onDeviceBaseInfoChange(uSDKDevice dev) { }
            @Override public void onSubDeviceListChange(uSDKDevice dev, ArrayList<uSDKDevice> subs) { }
        });
        Result<FOTAInfo> check = new Result<>();
        d.checkBoardFOTAInfo(check);
        assertEquals("ok", check.get());
        assertTrue(check.data.isNeedFOTA());
        assertEquals("1.0.3 1.1.0 GX-WH-60", check.data.getCurrentVersion() + " " + check.data.getNewVersion()
                + " " + check.data.getModel());
        // 393216 bytes is 384 × 1024, the package size the cloud reports.
        assertEquals(393216, check.data.getSize());

        Result<Void> start = new Result<>();
        d.startBoardFOTA(start);
        assertEquals("ok", start.get());
        // Status 0 is the last one in the expected sequence 1, 2, 0, so once it arrives the list
        // is complete.
        await(() -> statuses.contains(0), 5000);
        assertEquals(Arrays.asList(1, 2, 0), statuses);

        Result<FOTAStatusInfo> status = new Result<>();
        d.fetchBoardFOTAStatus(status);
        assertEquals("ok", status.get());
        assertEquals(0, status.data.getUpgradeStatus());
        // After the upgrade, a new check reports 1.1.0 as the current version and no update
        // needed.
        Result<FOTAInfo> again = new Result<>();
        d.checkBoardFOTAInfo(again);
        assertEquals("ok", again.get());
        assertFalse(again.data.isNeedFOTA());
        assertEquals("1.1.0", again.data.getCurrentVersion());
        Result<Void> current = new Result<>();
        d.startBoardFOTA(current);
        // Starting again after a check that found nothing to install is refused with
        // ERR_USDK_DONT_NEED_FOTA.
        assertEquals(uSDKErrorConst.ERR_USDK_DONT_NEED_FOTA.getErrorId(), current.get());
    }

    /**
     * Returns the id boxed as an Object, so assertEquals compares it with Result and
     * AtomicReference values through equals.
     */
    static Object code(uSDKErrorConst e) {
        return e.getErrorId();
    }

    @Test
    public void operationAndQualityErrors() {
        // an operation on a device that is not connected
        Result<Void> op = new Result<>();
        // No test in this class connects OTA_DEVICE, so the operation fails with
        // ERR_USDK_DEVICE_NOT_CONNECTED.
        device(OTA_DEVICE).execOperation("setPower",
                Collections.singletonList(new uSDKArgument("onOffStatus", "true")), 20, op);
        assertEquals(code(uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED), op.get());

        // a LAN device that reports no link quality, and one the cloud does not know for this user
        Result<uSDKNetworkQualityInfo> none = new Result<>();
        // The washer is on the LAN but gives no link quality, which shows up as
        // ERR_USDK_DEVICE_NOT_NETQUALITY.
        device(WASHER).getNetworkQuality(none);
        assertEquals(code(uSDKErrorConst.ERR_USDK_DEVICE_NOT_NETQUALITY), none.get());
        signIn();
        AtomicReference<Integer> cloud = new AtomicReference<>();
        // OTA_DEVICE is not bound to the signed-in user, so the cloud answers with its common
        // error.
        device(OTA_DEVICE).getDeviceNetQuality((err, level, strength) -> cloud.set(err.getErrorId()));
        await(() -> cloud.get() != null, 10000);
        assertEquals(code(uSDKErrorConst.ERR_USDK_CLOUD_COMMON_ERROR), cloud.get());
    }

    @Test
    public void bindInfoAndTokenErrors() {
        uSDKDevice d = device(AUTH_DEVICE);
        // a user token longer than 32 characters, and a retry window outside 20..120 s
        AtomicReference<Integer> longToken = new AtomicReference<>();
        // TOKEN has 32 characters, so TOKEN + "0" has 33, one over the limit.
        d.getDeviceBindInfo(TOKEN + "0", (err, info) -> longToken.set(err.getErrorId()));
        await(() -> longToken.get() != null, 10000);
        assertEquals(code(uSDKErrorConst.ERR_USDK_INVALID_PARAM), longToken.get());
        AtomicReference<Integer> shortWindow = new AtomicReference<>();
        // A 10 s window is below the 20 s lower bound.
        d.getDeviceBindInfo(TOKEN, 10, (err, info) -> shortWindow.set(err.getErrorId()));
        await(() -> shortWindow.get() != null, 10000);
        assertEquals(code(uSDKErrorConst.ERR_USDK_INVALID_PARAM), shortWindow.get());

        // no gateway name
        Result<Void> gateway = new Result<>();
        d.setDeviceGatewayAndPort("", 56811, gateway);
        assertEquals(code(uSDKErrorConst.ERR_USDK_INVALID_PARAM), gateway.get());

        // a device whose module does not take device tokens
        uSDKDevice washer = device(WASHER);
        Result<Void> auth = new Result<>();
        washer.authToDevice(auth);
        assertEquals(code(uSDKErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE), auth.get());
        // The auth state query fails with the same error; String.valueOf matches how authState
        // formats a failure.
        assertEquals(String.valueOf(uSDKErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE), authState(washer));
    }

    @Test
    public void otaAndFotaErrors() {
        // a module that already runs the newest firmware it can get
        Ota ota = new Ota();
        // AUTH_DEVICE already runs the newest firmware its module can get, so the upgrade is
        // refused without any progress.
        device(AUTH_DEVICE).moduleOTA(ota);
        assertEquals(code(uSDKErrorConst.ERR_USDK_DONT_NEED_OTA), ota.get());

        // board FOTA: a device that is not bound, a start with no check first, and a device whose
        // board the cloud does not offer firmware for
        signIn();
        Result<FOTAInfo> notBound = new Result<>();
        device(OTA_DEVICE).checkBoardFOTAInfo(notBound);
        // Checked after sign-in, so the error comes from the device not being bound, not from a
        // missing session.
        assertEquals(code(uSDKErrorConst.ERR_USDK_DEVICE_IS_NOT_BOUND), notBound.get());
        uSDKDevice ac = device(AC);
        await(() -> ac.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE), 5000);
        Result<Void> unchecked = new Result<>();
        // The start comes before any check on AC, so no FOTA info is held and it fails with
        // ERR_USDK_FOTA_INFO_IS_NULL.
        ac.startBoardFOTA(unchecked);
        assertEquals(code(uSDKErrorConst.ERR_USDK_FOTA_INFO_IS_NULL), unchecked.get());
        Result<FOTAInfo> noBoard = new Result<>();
        ac.checkBoardFOTAInfo(noBoard);
        // The check itself reaches the cloud and fails with the common error, because no firmware
        // is offered for this board.
        assertEquals(code(uSDKErrorConst.ERR_USDK_CLOUD_COMMON_ERROR), noBoard.get());
    }
}
