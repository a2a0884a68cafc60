/*
 * Drives the two BLE bind paths end to end against simulated appliances: a Wi-Fi appliance
 * configured over GATT, and a BLE-only one. Before each test the SDK is started, Bluetooth is
 * turned on, the peripherals are put in range and the user is signed in, in that order. scan then
 * finds the ConfigurableDevice a bind needs, and stopScan ends the scan after every test.
 * bindByBle and bindPure return the raw outcome, which the check tests use to pin the error codes
 * for bad bind info, the wrong kind of device, a missing characteristic, Bluetooth off and no
 * cloud session.
 */
package com.galdarix.uhome.usdk.bind;

import static com.galdarix.uhome.usdk.bind.BindFlows.TOKEN;
import static com.galdarix.uhome.usdk.bind.BindFlows.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.bind.BindFlows.Peripheral;
import com.galdarix.uhome.usdk.bind.BindFlows.Result;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** Binding.bindDeviceByBLE and bindPureBLEDevice, over the phone's BLE scan and GATT. */
@RunWith(RobolectricTestRunner.class)
public class BleBindingTest {

    /**
     * Type ids the appliances offer over GATT, compared with the bound device's getUplusId.
     */
    static final String WASHER_TYPE = "2050100010000000000000000000000000000000000000000000000000000021";
    static final String SCALE_TYPE = "2070100010000000000000000000000000000000000000000000000000000022";

    /** The appliances in range: two to bind, two for the checks (one without the type-id characteristic). */
    private static Peripheral washer;
    private static Peripheral scale;
    private static Peripheral oven;
    private static Peripheral lamp;

    @Before
    public void phoneWithBluetooth() {
        BindFlows.started();
        BindFlows.bluetooth(true);
        // The peripherals are static and made only in the first test; flags 7 makes the washer and
        // the oven configurable Wi-Fi appliances that bind themselves, while flags 1 makes the
        // scale and the lamp only configurable.
        if (washer == null) {
            // The washer's wifiMac becomes the device id the Wi-Fi bind reports, while the scale
            // and the lamp are known by their Bluetooth address without colons.
            washer = new Peripheral("C0:FF:EE:00:00:21", "U-Washer", 7, 0x06, "0007A8B10021", "GW0121", WASHER_TYPE);
            scale = new Peripheral("C0:FF:EE:00:00:22", "U-Scale", 1, 0x01, "000000000000", "GS0122", SCALE_TYPE);
            oven = new Peripheral("C0:FF:EE:00:00:2A", "U-Oven", 7, 0x01, "0007A8B1002A", "GO012A", WASHER_TYPE);
            lamp = new Peripheral("C0:FF:EE:00:00:2B", "U-Lamp", 1, 0x01, "000000000000", "GL012B", null);
        } else {
            // Each test runs in a fresh Robolectric environment, so the scan results and
            // connection interceptors must be registered again.
            for (Peripheral p : Arrays.asList(washer, scale, oven, lamp)) {
                p.inRange();
            }
        }
        // Signed in last, after Bluetooth is on, because the binds need the user's token.
        BindFlows.signIn();
    }

    @After
    public void stopScan() {
        AtomicReference<Object> stopped = new AtomicReference<>();
        // The stop callback's result ends the wait, which lasts up to 10 s, so the next test
        // starts with no scan running.
        DeviceScanner.getSingleInstance().stopScanConfigurableDevice(stopped::set);
        await(() -> stopped.get() != null, 10000);
    }

    /** The configurable device the scanner reports under that id. */
    static ConfigurableDevice scan(String devId) {
        // The device can be reported on add or on update, and both paths go through
        // onDeviceUpdate.
        AtomicReference<ConfigurableDevice> found = new AtomicReference<>();
        DeviceScanner.getSingleInstance().setListener(new IDeviceScannerListener() {
            @Override public void onDeviceAdd(ConfigurableDevice d) { onDeviceUpdate(d); }
            @Override public void onDeviceUpdate(ConfigurableDevice d) {
                if (devId.equals(d.getDevId())) {
                    found.set(d);
                }
            }
            @Override public void onDeviceRemove(ConfigurableDevice d) { }
        });
        // a second start in the same test is refused: the scan runs on and may have listed it
        DeviceScanner.getSingleInstance().startScanConfigurableDevice(null);
        // Picks up a device the running scan has already listed, which would raise no new add
        // event.
        for (ConfigurableDevice d : DeviceScanner.getSingleInstance().getConfigurableDevices()) {
            if (devId.equals(d.getDevId())) {
                found.set(d);
            }
        }
        await(() -> found.get() != null, 10000);
        // Fails, with the id as the message, if the device did not turn up within 10 s.
        assertNotNull(devId, found.get());
        return found.get();
    }

    static BLEBindInfo router(String ssid, String password, int timeout) {
        // The BSSID is fixed; only ssid, password and timeout vary between tests.
        return new BLEBindInfo.Builder().routerInfo(ssid, "d4:ee:07:5a:10:01", password).timeout(timeout).build();
    }

    @Test
    public void bindDeviceByBLE() {
        Result bind = new Result();
        // The washer (flags 7) takes the Wi-Fi path: the router settings go to it over GATT, and
        // the cloud then binds it under its wifiMac.
        Binding.getSingleInstance().bindDeviceByBLE(scan("0007A8B10021"), router("HomeNet", "home-pass-2026", 60), bind);
        assertEquals("0007A8B10021", bind.deviceId());
        uSDKDevice device = (uSDKDevice) bind.get();
        assertEquals(WASHER_TYPE, device.getUplusId());
        assertTrue(device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE));
        // The progress callbacks are waited for separately, up to 2 s, after the outcome is in.
        await(() -> bind.progress.size() >= 3, 2000);
        assertEquals(Arrays.asList("CONNECT_DEVICE", "SEND_CONFIG_INFO", "BIND_DEVICE"), bind.progress);
        // the appliance got the router settings and the user's token over GATT, then the phone let go
        JSONObject written = JSON.parseObject(new String(washer.settings.getValue(), StandardCharsets.UTF_8));
        assertEquals("HomeNet", written.getString("ssid"));
        assertEquals("home-pass-2026", written.getString("password"));
        assertEquals(TOKEN, written.getString("token"));
        // The SDK's GATT connection to the washer is closed once the bind is done.
        assertTrue(shadowOf(washer.gatt).isClosed());
    }

    @Test
    public void bindPureBLEDevice() {
        Result bind = new Result();
        // The scale is BLE-only (flags 1), so it is scanned for by its address without colons.
        Binding.getSingleInstance().bindPureBLEDevice(new PureBLEBindInfo.Builder()
                .setConfigurableDevice(scan("C0FFEE000022")).timeout(60).build(), bind);
        assertEquals("C0FFEE000022", bind.deviceId());
        uSDKDevice device = (uSDKDevice) bind.get();
        // the type id read over GATT; the BLE link itself is dropped once the scan stops listing the
        // configured appliance, so only the cloud link is sure to remain
        assertEquals(SCALE_TYPE, device.getUplusId());
        assertTrue(device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE));
        assertTrue(shadowOf(scale.gatt).isClosed());
    }

    static Object bindByBle(ConfigurableDevice device, BLEBindInfo info) {
        // Returns the device or the Integer error code, or null if no outcome came within 60 s.
        Result bind = new Result();
        Binding.getSingleInstance().bindDeviceByBLE(device, info, bind);
        return bind.get();
    }

    static Object bindPure(ConfigurableDevice device, int timeout) {
        Result bind = new Result();
        Binding.getSingleInstance().bindPureBLEDevice(new PureBLEBindInfo.Builder().setConfigurableDevice(device)
                .timeout(timeout).build(), bind);
        return bind.get();
    }

    @Test
    public void bleBindChecks() {
        // The oven and the lamp are only there to be refused: the oven carries the washer's type
        // id, and the lamp has none.
        ConfigurableDevice oven = scan("0007A8B1002A");
        ConfigurableDevice lamp = scan("C0FFEE00002B");
        // the bind info: a short password, no network name, a timeout outside 30..180 s
        assertEquals(ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.getErrorId(),
                bindByBle(oven, router("HomeNet", "short", 60)));
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), bindByBle(oven, router("", "home-pass-2026", 60)));
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(),
                bindByBle(oven, router("HomeNet", "home-pass-2026", 20)));
        // A timeout of 200 is refused before the lamp's missing characteristic is reached, so the
        // parameter checks come before any GATT read.
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), bindPure(lamp, 200));
        // the device's kind: a BLE-only device for a Wi-Fi bind, and the other way round
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(),
                bindByBle(lamp, router("HomeNet", "home-pass-2026", 60)));
        // The oven advertises flags 7, so the pure BLE bind refuses it as the wrong kind of
        // device.
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), bindPure(oven, 60));
        // a device without the type-id characteristic: the core's GATT read fails
        assertEquals(ErrorConst.ERR_USDK_BLE_CHARACTERISTICS_NOT_FOUND.getErrorId(), bindPure(lamp, 60));
    }

    @Test
    public void bleBindNeedsBluetoothAndCloud() {
        ConfigurableDevice oven = scan("0007A8B1002A");
        ConfigurableDevice lamp = scan("C0FFEE00002B");
        // Both devices are scanned first, while Bluetooth is still on, so the binds that follow
        // fail only on the adapter state.
        BindFlows.bluetooth(false);
        assertEquals(ErrorConst.ERR_USDK_BLE_NOT_OPEN.getErrorId(), bindByBle(oven, router("HomeNet", "home-pass-2026", 60)));
        assertEquals(ErrorConst.ERR_USDK_BLE_NOT_OPEN.getErrorId(), bindPure(lamp, 60));
        BindFlows.bluetooth(true);
        // Bluetooth is back on, so the next failures can only come from the missing cloud session.
        BindFlows.signOut();
        assertEquals(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.getErrorId(),
                bindByBle(oven, router("HomeNet", "home-pass-2026", 60)));
        assertEquals(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.getErrorId(), bindPure(lamp, 60));
    }
}
