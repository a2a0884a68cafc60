/*
 * Runs DeviceScanner against two sources: the phone's BLE scan, fed by Peripheral adverts, and the
 * router poll served by CloudHttpsServer. listen installs a listener that records add, update and
 * remove events as strings, and call turns an IuSDKCallback into a returned result, waiting up to
 * 10 s. Each test starts the SDK first; the last one stops it to check that both scan calls are
 * then refused.
 */
package com.galdarix.uhome.usdk.scanner;

import static com.galdarix.uhome.usdk.bind.BindFlows.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.nativestub.CloudHttpsServer;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.bind.BindFlows;
import com.galdarix.uhome.usdk.bind.BindFlows.Peripheral;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** DeviceScanner finds configurable appliances through the BLE search and the phone's BLE scan. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScannerTest {

    @Before
    public void started() {
        BindFlows.started();
    }

    /**
     * Replaces any earlier listener, and the returned list fills as events arrive.
     */
    static List<String> listen() {
        List<String> events = new CopyOnWriteArrayList<>();
        DeviceScanner.getSingleInstance().setListener(new IDeviceScannerListener() {
            @Override public void onDeviceAdd(ConfigurableDevice d) { events.add("add " + d.getDevId()); }
            @Override public void onDeviceUpdate(ConfigurableDevice d) { events.add("update " + d.getDevId()); }
            @Override public void onDeviceRemove(ConfigurableDevice d) { events.add("remove " + d.getDevId()); }
        });
        return events;
    }

    static uSDKErrorConst call(java.util.function.Consumer<com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback> c) {
        AtomicReference<uSDKErrorConst> result = new AtomicReference<>();
        // result::set is the callback, and call returns null if it never fires.
        c.accept(result::set);
        await(() -> result.get() != null, 10000);
        return result.get();
    }

    @Test
    public void bleScanFindsConfigurableAppliances() {
        BindFlows.bluetooth(true);
        // No type id is given, because the scanner works from the advert alone.
        new Peripheral("C0:FF:EE:00:00:21", "U-Washer", 7, 0x06, "0007A8B10021", "GW0121", null);
        new Peripheral("C0:FF:EE:00:00:22", "U-Scale", 1, 0x01, "000000000000", "GS0122", null);
        List<String> events = listen();
        DeviceScanner scanner = DeviceScanner.getSingleInstance();
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(scanner::startScanConfigurableDevice));
        // Waits for at least two events; containsAll then checks that both adds are among them.
        await(() -> events.size() >= 2, 10000);
        assertTrue(events.toString(), events.containsAll(java.util.Arrays.asList("add 0007A8B10021", "add C0FFEE000022")));

        Map<String, ConfigurableDevice> found = new HashMap<>();
        // Re-reads the device list each round until both appliances are listed, for up to 10 s.
        await(() -> {
            for (ConfigurableDevice d : scanner.getConfigurableDevices()) {
                found.put(d.getDevId(), d);
            }
            return found.containsKey("0007A8B10021") && found.containsKey("C0FFEE000022");
        }, 10000);
        ConfigurableDevice washer = found.get("0007A8B10021");
        // The BLE id is the Bluetooth address without colons, while the washer's device id is its
        // wifiMac.
        assertEquals("C0FFEE000021", washer.getBleDevId());
        assertEquals("U-Washer", washer.getName());
        assertEquals("GW0121", washer.getProductCode());
        assertEquals(uSDKDeviceTypeConst.DRUM_WASHING_MACHINE, washer.getType());
        // Flags 7 give a BLE-configured device that binds itself, while flags 1 on the scale give
        // PURE_BLE.
        assertEquals(ConfigType.BLE.getMask(), washer.getConfigType());
        assertEquals(BindType.DEVICE, washer.getBindType());
        assertEquals(ConfigType.PURE_BLE.getMask(), found.get("C0FFEE000022").getConfigType());

        assertEquals(uSDKErrorConst.RET_USDK_OK, call(scanner::stopScanConfigurableDevice));
        // Stopping the scan removes every device it had listed and empties the list.
        await(() -> events.size() >= 4, 5000);
        assertTrue(events.toString(), events.containsAll(java.util.Arrays.asList("remove 0007A8B10021",
                "remove C0FFEE000022")));
        assertTrue(scanner.getConfigurableDevices().isEmpty());
    }

    @Test
    public void hiWifiPollFindsTheRoutersNearbyDevice() throws Exception {
        // The router poll needs the cloud server up, and no Bluetooth is set up in this test.
        CloudHttpsServer.up();
        List<String> events = listen();
        DeviceScanner scanner = DeviceScanner.getSingleInstance();
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(scanner::startScanConfigurableDevice));
        // Waits up to 15 s, longer than in the BLE case, for the poll to report the device.
        await(() -> events.contains("add 0C8CDC5A2003"), 15000);
        ConfigurableDevice found = null;
        // Keeps the last device whose id matches.
        for (ConfigurableDevice d : scanner.getConfigurableDevices()) {
            found = "0C8CDC5A2003".equals(d.getDevId()) ? d : found;
        }
        assertEquals(ConfigType.HI_ROUTER.getMask(), found.getConfigType());
        assertEquals(uSDKDeviceTypeConst.DRUM_WASHING_MACHINE, found.getType());

        assertEquals(uSDKErrorConst.RET_USDK_OK, call(scanner::stopScanConfigurableDevice));
        await(() -> events.contains("remove 0C8CDC5A2003"), 5000);
        assertTrue(events.toString(), events.contains("remove 0C8CDC5A2003"));
    }

    @Test
    public void scanNeedsTheSdkStarted() {
        AtomicReference<Object> stopped = new AtomicReference<>();
        // stopSDK is given up to 20 s, and both scan calls must then answer ERR_USDK_UNSTARTED.
        uSDKManager.getSingleInstance().stopSDK(stopped::set);
        await(() -> stopped.get() != null, 20000);
        assertEquals(uSDKErrorConst.ERR_USDK_UNSTARTED, call(DeviceScanner.getSingleInstance()::startScanConfigurableDevice));
        assertEquals(uSDKErrorConst.ERR_USDK_UNSTARTED, call(DeviceScanner.getSingleInstance()::stopScanConfigurableDevice));
    }
}
