/*
 * Drives the mode in which the phone registers itself as a smart device through
 * USmartDeviceManager, with SmartDeviceCore acting as the remote side that reads, writes and
 * operates it. Each test starts the gateway in startGateway, builds devices with client, registers
 * them and then waits for SmartDeviceCore's answers by serial number through answer. Lamp is the
 * device listener: it keeps attributes in a map so remote writes and operations can be checked
 * afterwards. A device must be registered on a started manager before it can report, and stop,
 * release or unregister end that.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.SdkFlowsTest.await;
import static com.galdarix.uhome.usdk.api.SdkFlowsTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.nativestub.SmartDeviceCore;
import com.galdarix.uhome.smart.api.interfaces.DeviceManagerListener;
import com.galdarix.uhome.usdk.api.SdkFlowsTest.Result;
import com.galdarix.uhome.usdk.api.interfaces.DeviceClient;
import com.galdarix.uhome.usdk.base.api.VersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Smart-device mode: the phone acts as a device that remote users read, write and operate. */
@RunWith(RobolectricTestRunner.class)
public class SmartDeviceModeTest {

    /**
     * Both come from static accessors, so every test works on the instances that startGateway has
     * already started.
     */
    private final USmartDeviceManager manager = USmartDeviceManager.getInstance();
    private final SmartDeviceCore core = SmartDeviceCore.get();

    /**
     * Runs before every test and is also called directly after a stop or a rejected init to bring
     * the manager back to STATE_STARTED; Result.get yields "ok" on success and the error id
     * otherwise, as the asserts compare.
     */
    @Before
    public void startGateway() {
        Result<Void> started = new Result<>();
        manager.init(RuntimeEnvironment.getApplication(), "gw.iot-service.example", 56811, started);
        assertEquals("ok", started.get());
        assertEquals(uSDKState.STATE_STARTED, manager.getState());
    }

    /** A phone-device that keeps its attributes; an operation writes its arguments. */
    static final class Lamp implements DeviceClient {
        /**
         * A concurrent map, because the test thread reads attributes that the remote requests
         * wrote; the attributes present decide what queryInfo answers.
         */
        final Map<String, String> attrs = new ConcurrentHashMap<>();
        /**
         * Result code put into every single-attribute answer; it stays 0 unless a test sets it,
         * and requestChecks sets -14007 to see it returned to the remote side.
         */
        int failWith;

        @Override
        public SmartResponse sendRequest(String deviceId, int sn, String name, String value) {
            // The value is stored even when failWith makes the answer fail, so a later queryInfo
            // returns it.
            attrs.put(name, value);
            SmartResponse rsp = new SmartResponse(sn);
            rsp.setResult(failWith);
            return rsp;
        }

        @Override
        public USmartOpResponse sendBatchRequest(String deviceId, int sn, String op, List<USmartPair> pairs) {
            // The operation name is ignored: every argument pair is stored and the answer echoes a
            // copy of the pairs, which SmartDeviceCore exposes under "pairs".
            for (USmartPair p : pairs) {
                attrs.put(p.getName(), p.getValue());
            }
            USmartOpResponse rsp = new USmartOpResponse(sn);
            rsp.setPairList(new java.util.ArrayList<>(pairs));
            return rsp;
        }

        @Override
        public USmartReadResponse queryInfo(String deviceId, int sn, String name) {
            USmartReadResponse rsp = new USmartReadResponse(sn);
            rsp.setValue(attrs.get(name));
            // An attribute never stored gets a null value and result -14002, which requestChecks
            // expects when reading "colour".
            rsp.setResult(attrs.containsKey(name) ? 0 : -14002);
            return rsp;
        }

        /**
         * Status and data callbacks are accepted and ignored; these tests only check attribute
         * traffic.
         */
        @Override public void setDeviceStatus(String deviceId, int type, int status) { }
        @Override public void sendData(String deviceId, String data, byte[] bytes) { }
        @Override public void updateDeviceStatus(String deviceId, int status, int errorCode) { }
    }

    /**
     * Only the MAC and uplusId vary between devices; a null uplusId makes registration fail with
     * ERR_INTERNAL, as startAndDeviceChecks shows.
     */
    static SmartDeviceClient client(String mac, String uplusId) {
        return new SmartDeviceClient.Builder().setMac(mac).setUplusId(uplusId).setSwVersion("1.0.0")
                .setHwVersion("1.0").setSwType("lamp").setHwType("v1").setKey("k1").build();
    }

    /**
     * Returns the device id delivered with the registration callback; phoneActsAsDevice shows it
     * ends with the MAC in upper case.
     */
    String register(SmartDeviceClient device) {
        Result<String> added = new Result<>();
        manager.registerDevice(device, added);
        assertEquals("ok", added.get());
        return added.data;
    }

    /**
     * Remote calls return either a serial number or an error id, so the value must be above zero
     * before this polls up to 5 seconds for the answer stored under that number; a device that
     * never answers leaves a null result.
     */
    JSONObject answer(int sn) {
        assertTrue("request sent: " + sn, sn > 0);
        await(() -> core.answerOf(sn) != null, 5000);
        return core.answerOf(sn);
    }

    @Test
    public void phoneActsAsDevice() {
        List<String> added = new CopyOnWriteArrayList<>();
        // Records every onDeviceAdded so the test can check that exactly one event arrives,
        // carrying the new id.
        manager.setListener(new DeviceManagerListener() {
            @Override public void onStateChanged(int state) { }
            @Override public void onAuthToken(int type, String token) { }
            @Override public void onDeviceAdded(String devId) { added.add(devId); }
            @Override public void onDeviceRemoved(String devId) { }
        });
        SmartDeviceClient lamp = client("a1b2c3d4e5f6", "111c120024000810140200618001814");
        Lamp behaviour = new Lamp();
        // Preset so the attribute already has a value before any remote write reaches it.
        behaviour.attrs.put("onOffStatus", "false");
        lamp.setDeviceListener(behaviour);
        String id = register(lamp);
        assertTrue(id, id.endsWith("A1B2C3D4E5F6"));
        await(() -> added.contains(id), 5000);
        // A singleton list, so a second add event for the same registration fails the test.
        assertEquals(Collections.singletonList(id), added);
        // Lookup is by the lower-case MAC and yields the very object that was registered.
        assertSame(lamp, manager.getDevice("a1b2c3d4e5f6"));

        Result<Void> status = new Result<>();
        // Reported pairs land in SmartDeviceCore's status for this id; Map equality ignores order,
        // so only names and values are compared.
        lamp.sendPairList(Arrays.asList(new USmartPair("onOffStatus", "false"),
                new USmartPair("brightness", "40")), status);
        assertEquals("ok", status.get());
        Map<String, String> reported = new LinkedHashMap<>();
        reported.put("onOffStatus", "false");
        reported.put("brightness", "40");
        assertEquals(reported, core.statusOf(id));
        Result<Void> alarm = new Result<>();
        // clearPairList reports to SmartDeviceCore's alarm map, kept apart from the status map.
        lamp.clearPairList(Collections.singletonList(new USmartPair("overheat", "1")), alarm);
        assertEquals("ok", alarm.get());
        assertEquals(Collections.singletonMap("overheat", "1"), core.alarmsOf(id));
        Result<Void> data = new Result<>();
        lamp.sendData("log", "boot ok", data);
        assertEquals("ok", data.get());
        assertEquals(Collections.singletonMap("log", "boot ok"), core.dataOf(id));
        Result<Void> window = new Result<>();
        lamp.sendWithTimeout(5, window);
        assertEquals("ok", window.get());

        // A remote write reaches Lamp.sendRequest; result 0 is Lamp's default failWith, and the
        // new value is then visible in the attribute map.
        assertEquals(0, answer(core.remoteWrite(id, "onOffStatus", "true")).getIntValue("result"));
        assertEquals("true", behaviour.attrs.get("onOffStatus"));
        // The read goes through Lamp.queryInfo, so it returns the value the write just stored.
        JSONObject read = answer(core.remoteRead(id, "onOffStatus"));
        assertEquals(0, read.getIntValue("result"));
        assertEquals("true", read.getString("value"));
        Map<String, String> args = new LinkedHashMap<>();
        args.put("brightness", "80");
        // An operation carries its arguments as pairs into Lamp.sendBatchRequest, and the answer
        // echoes them back keyed by name.
        JSONObject op = answer(core.remoteOperate(id, "setLight", args));
        assertEquals(0, op.getIntValue("result"));
        assertEquals("80", op.getJSONObject("pairs").getString("brightness"));
        assertEquals("80", behaviour.attrs.get("brightness"));

        Result<Void> removed = new Result<>();
        // Unregistering removes the device from the manager's lookup and its reported status from
        // SmartDeviceCore.
        manager.unregisterDevice(id, removed);
        assertEquals("ok", removed.get());
        assertNull(manager.getDevice("a1b2c3d4e5f6"));
        assertNull(core.statusOf(id));
        // Clearing the listener keeps later tests from adding to this test's list.
        manager.setListener(null);
    }

    @Test
    public void phoneDeviceThroughTheDeviceApi() {
        // the SDK's UWT build type: its start joins the phone-devices to uSDKDeviceManager (this app
        // embeds type 1, whose start leaves them out)
        uSDKManager.getSingleInstance();
        // Version info is set before the SDK flow and registration below, so the start that
        // follows already uses it.
        VersionInfo.getInstance().setInfo(2, "Phone", "5.6.0", "20191123201239");
        new SdkFlowsTest().phoneOnWifi();
        SmartDeviceClient lamp = client("a1b2c3d4e5fc", "111c120024000810140200618001814");
        Lamp behaviour = new Lamp();
        behaviour.attrs.put("onOffStatus", "false");
        lamp.setDeviceListener(behaviour);
        String id = register(lamp);
        uSDKDeviceManager dm = uSDKDeviceManager.getSingleInstance();
        // The registered phone-device shows up in uSDKDeviceManager under the same id, but only
        // after a delay, hence the wait.
        await(() -> dm.getDevice(id) != null, 5000);
        uSDKDevice device = dm.getDevice(id);
        assertTrue(device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_NOUMENON));
        Result<Void> connect = new Result<>();
        device.connect(connect);
        assertEquals("ok", connect.get());
        // The wait may run out at CONNECTED, so the assertion below accepts either status.
        await(() -> device.getStatus() == uSDKDeviceStatusConst.STATUS_READY, 5000);
        assertTrue(String.valueOf(device.getStatus()), device.getStatus() == uSDKDeviceStatusConst.STATUS_CONNECTED
                || device.getStatus() == uSDKDeviceStatusConst.STATUS_READY);

        // The read helper yields the result code and the value joined by a space, here 0 and the
        // preset "false".
        assertEquals("0 false", read(device, "onOffStatus"));
        Result<Void> write = new Result<>();
        device.writeAttribute("onOffStatus", "true", write);
        assertEquals("ok", write.get());
        assertEquals("true", behaviour.attrs.get("onOffStatus"));
        assertEquals("0 true", read(device, "onOffStatus"));
        Result<Void> op = new Result<>();
        // Operation arguments reach Lamp.sendBatchRequest like remote pairs, so the brightness
        // shows up in its map.
        device.execOperation("setLight", Collections.singletonList(new uSDKArgument("brightness", "80")), op);
        assertEquals("ok", op.get());
        assertEquals("80", behaviour.attrs.get("brightness"));
    }

    @Test
    public void startAndDeviceChecks() {
        Result<Void> badPort = new Result<>();
        // Port 0 is rejected with ERR_USDK_INVALID_PARAM and leaves the manager unstarted, so it
        // must be started again before the device checks.
        manager.init(RuntimeEnvironment.getApplication(), "gw.iot-service.example", 0, badPort);
        assertEquals(uSDKErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), badPort.get());
        assertEquals(uSDKState.STATE_UNSTART, manager.getState());
        startGateway();

        Result<String> noType = new Result<>();
        // Without a uplusId registration fails and nothing is kept under that MAC.
        manager.registerDevice(client("a1b2c3d4e5f7", null), noType);
        assertEquals(uSDKErrorConst.ERR_INTERNAL.getErrorId(), noType.get());
        assertNull(manager.getDevice("a1b2c3d4e5f7"));

        Result<Void> unknown = new Result<>();
        manager.unregisterDevice("0000A1B2C3D4E5F7", unknown);
        assertEquals(uSDKErrorConst.ERR_USDK_DEVICE_NOT_FOUND.getErrorId(), unknown.get());

        Result<Void> notAdded = new Result<>();
        // A client that was never registered gets ERR_USDK_DEVICE_NOT_FOUND for reports and for
        // sendWithTimeout alike.
        client("a1b2c3d4e5f8", "111c120024000810140200618001814")
                .sendPairList(Collections.singletonList(new USmartPair("brightness", "10")), notAdded);
        assertEquals(uSDKErrorConst.ERR_USDK_DEVICE_NOT_FOUND.getErrorId(), notAdded.get());
        Result<Void> noWindow = new Result<>();
        client("a1b2c3d4e5f8", "111c120024000810140200618001814").sendWithTimeout(5, noWindow);
        assertEquals(uSDKErrorConst.ERR_USDK_DEVICE_NOT_FOUND.getErrorId(), noWindow.get());
    }

    @Test
    public void lifecycleChecks() {
        Result<Void> restarted = new Result<>();
        // Restarting a started manager succeeds and leaves it started.
        manager.restart(restarted);
        assertEquals("ok", restarted.get());
        assertEquals(uSDKState.STATE_STARTED, manager.getState());

        SmartDeviceClient lamp = client("a1b2c3d4e5fb", "111c120024000810140200618001814");
        register(lamp);
        Result<Void> stopped = new Result<>();
        // After stop, the cloud state code drops to 0, a device object still held by the test gets
        // ERR_MODULE_UNSTARTED, and restart is refused with the same error.
        manager.stop(stopped);
        assertEquals("ok", stopped.get());
        assertEquals(uSDKState.STATE_UNSTART, manager.getState());
        await(() -> manager.getCloudStateCode() == 0, 5000);
        assertEquals(0, manager.getCloudStateCode());
        Result<Void> report = new Result<>();
        lamp.sendPairList(Collections.singletonList(new USmartPair("brightness", "10")), report);
        assertEquals(uSDKErrorConst.ERR_MODULE_UNSTARTED.getErrorId(), report.get());
        Result<Void> notStarted = new Result<>();
        manager.restart(notStarted);
        assertEquals(uSDKErrorConst.ERR_MODULE_UNSTARTED.getErrorId(), notStarted.get());

        startGateway();
        // A fresh start brings the cloud state code back to 2 before the same MAC is registered
        // again.
        await(() -> manager.getCloudStateCode() == 2, 5000);
        assertEquals(2, manager.getCloudStateCode());
        register(client("a1b2c3d4e5fb", "111c120024000810140200618001814"));
        Result<Void> released = new Result<>();
        // Release empties the device list and leaves the manager unstarted.
        manager.release(released);
        assertEquals("ok", released.get());
        assertTrue(manager.getDeviceList().isEmpty());
        assertNull(manager.getDevice("a1b2c3d4e5fb"));
        assertEquals(uSDKState.STATE_UNSTART, manager.getState());
    }

    @Test
    public void requestChecks() {
        // For an unknown id remoteRead returns the error id itself instead of a serial number.
        assertEquals(uSDKErrorConst.ERR_USDK_DEVICE_NOT_FOUND.getErrorId(),
                core.remoteRead("0000FFFFFFFFFFFF", "x"));

        SmartDeviceClient lamp = client("a1b2c3d4e5f9", "111c120024000810140200618001814");
        Lamp behaviour = new Lamp();
        lamp.setDeviceListener(behaviour);
        String id = register(lamp);
        assertEquals(-14002, answer(core.remoteRead(id, "colour")).getIntValue("result"));
        // From here every single-attribute answer carries this code.
        behaviour.failWith = -14007;
        assertEquals(-14007, answer(core.remoteWrite(id, "colour", "red")).getIntValue("result"));

        // This device has no listener, so a request gets a serial number but no answer; the full
        // second is waited because the condition is never true.
        String silent = register(client("a1b2c3d4e5fa", "111c120024000810140200618001814"));
        int sn = core.remoteRead(silent, "colour");
        assertTrue(sn > 0);
        await(() -> false, 1000);
        assertNull("a device without a listener does not answer", core.answerOf(sn));
    }

    @Test
    public void phoneDeviceJoinsTheRouterBySmartLink() {
        List<String> steps = new CopyOnWriteArrayList<>();
        AtomicReference<Object> result = new AtomicReference<>();
        // The callback records each progress step's name, and either the success object or the
        // failure's error code.
        com.galdarix.uhome.usdk.smartdev.bind.SmartBindCallback cb =
                new com.galdarix.uhome.usdk.smartdev.bind.SmartBindCallback() {
                    @Override public void notifyProgress(com.galdarix.uhome.usdk.bind.BindProgress p, String devId,
                                                         String uplusId) { steps.add(p.name()); }
                    @Override public void onSuccess(Object o) { result.set(o); }
                    @Override public void onFailure(com.galdarix.uhome.usdk.base.api.uSDKError e) { result.set(e.getCode()); }
                };
        com.galdarix.uhome.usdk.smartdev.bind.Binding binding = com.galdarix.uhome.usdk.smartdev.bind.Binding.getSingleInstance();
        binding.bindDeviceBySmartLink(new com.galdarix.uhome.usdk.smartdev.bind.SmartLinkRequest.Builder()
                .withWifiCredentials("HomeNet", "", "home-pass-2026").withMac("a1b2c3d4e5f6").build(), cb);
        // On success the result object is the requested MAC, and the progress steps arrive in the
        // asserted order.
        await(() -> result.get() != null, 5000);
        assertEquals("a1b2c3d4e5f6", result.get());
        assertEquals(Arrays.asList("CONNECT_DEVICE", "SEND_CONFIG_INFO", "BIND_DEVICE"), steps);

        // Cleared so the second wait sees only the new outcome.
        result.set(null);
        binding.bindDeviceBySmartLink(new com.galdarix.uhome.usdk.smartdev.bind.SmartLinkRequest.Builder()
                .withWifiCredentials("HomeNet", "", "wrong-pass").withMac("a1b2c3d4e5f6").build(), cb);
        await(() -> result.get() != null, 5000);
        // With a different password the bind fails and the callback gets error code -10003.
        assertEquals(-10003, result.get());
    }
}
