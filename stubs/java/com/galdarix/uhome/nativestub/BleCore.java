// Stand-in for the BLE side of the native "all-in-one" core (not to be had). A BLE search
// (SearchNative.startSearch with the BLE bit) asks the phone to scan (BleHalJNI.onSearch); each
// advertisement the phone's scan reports back (searchResp, through ShadowBleHalJNI) that carries an
// appliance's manufacturer data becomes a device_add_notify of module "ble". BLE provisioning
// (ConfigNative.startBleConfig / startBleSimpleConfig) goes through the phone's GATT: connect, read the
// appliance's type id, write the router settings and user token (full config only), disconnect, with
// ble_config_progress_notify on the way and ble_config_resp at the end. An appliance given the home
// router's settings joins the network and binds itself to the user (NativeCore.bind); one given other
// settings never comes online, and the config ends when the SDK stops it. The router is read from
// stubs/allinone.json.
//
// The appliances' side, as the phone sees it: manufacturer data of COMPANY_ID holding flags (bit 0
// configurable, bit 1 Wi-Fi accessory, bit 2 binds itself, bit 3 controllable), main type, minor type,
// the 6-byte Wi-Fi MAC and the product code; a GATT service SERVICE with TYPE_ID (read: the type id)
// and SETTINGS (write: {"ssid","password","token"}).
package com.galdarix.uhome.nativestub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ble.hal.jni.BleHalJNI;
import com.galdarix.uhome.usdk.base.service.BaseNative;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongConsumer;

public final class BleCore {

    public static final int COMPANY_ID = 0xFFFF;
    public static final String SERVICE = "0000fe10-0000-1000-8000-00805f9b34fb";
    public static final String TYPE_ID = "0000fe11-0000-1000-8000-00805f9b34fb";
    public static final String SETTINGS = "0000fe12-0000-1000-8000-00805f9b34fb";

    private static final int SEARCH_FOUND = 4;
    private static final int ERR_CONFIG = -935;
    private static final int ERR_CONFIG_STOPPED = -937;
    private static final int ERR_DEVICE_NOT_FOUND = -14028;
    private static final int ERR_NOT_CONNECTED = -14004;
    private static final int ERR_CHARACTERISTIC = -14030;
    /** How long the core waits for the phone to answer one GATT request. */
    private static final long GATT_WAIT_S = 10;
    /** How long an appliance takes to join the router and reach the cloud. */
    private static final long JOIN_MS = 1000;
    /** An appliance's advertising interval. */
    private static final long ADVERT_INTERVAL_MS = 300;

    private static BleCore core;

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "all-in-one-ble");
        t.setDaemon(true);
        return t;
    });
    /** Appliances seen by the scan, by bleDevId (the Bluetooth address without colons). */
    private final Map<String, JSONObject> seen = new ConcurrentHashMap<>();
    private final Map<Long, CompletableFuture<Object[]>> pending = new ConcurrentHashMap<>();
    private final AtomicLong nextCtx = new AtomicLong(1);
    private volatile BaseNative sink;
    /** The sn of a config whose appliance never came online; answered when the SDK stops it. */
    private volatile int waiting;

    public static synchronized BleCore get() {
        if (core == null) {
            core = new BleCore();
        }
        return core;
    }

    private void attach(BaseNative from) {
        if (sink == null) {
            sink = from;
        }
    }

    // ---- calls from the shadows ----

    public void startSearch(BaseNative from, int module) {
        if ((module & 2) != 0) {
            attach(from);
            thread.execute(() -> BleHalJNI.onSearch(1, 0));
        }
    }

    public void stopSearch(int module) {
        if ((module & 2) != 0) {
            thread.execute(BleHalJNI::onStopSearch);
        }
    }

    /** A scan result from the phone: appliances' advertisements become device_add_notify. */
    public void searchResp(int state, String mac, String name, int rssi, byte[] record) {
        int at = state == SEARCH_FOUND && mac != null && record != null ? manufacturerData(record) : -1;
        if (at < 0) {
            return;
        }
        int flags = record[at];
        StringBuilder wifiMac = new StringBuilder();
        for (int i = 3; i < 9; i++) {
            wifiMac.append(String.format("%02X", record[at + i]));
        }
        String address = mac.replace(":", "").toUpperCase();
        boolean wifi = (flags & 2) != 0;
        JSONObject n = new JSONObject(true);
        n.put("module", "ble");
        n.put("devId", wifi ? wifiMac.toString() : address);
        n.put("bleDevId", address);
        n.put("BDAddress", address);
        n.put("mac", wifi ? wifiMac.toString() : "");
        n.put("name", name);
        n.put("RSSI", rssi);
        n.put("typeMain", record[at + 1] & 0xff);
        n.put("typeMinor", record[at + 2] & 0xff);
        n.put("productCode", new String(record, at + 9, (record[at - 4] & 0xff) - 12, StandardCharsets.US_ASCII));
        n.put("isConfigurable", flags & 1);
        n.put("accessoryWifi", wifi ? 1 : 0);
        n.put("selfBind", (flags >> 2) & 1);
        n.put("isControllable", (flags >> 3) & 1);
        JSONObject device = new JSONObject();
        device.put("mac", mac);
        device.put("devId", n.getString("devId"));
        seen.put(address, device);
        // The core reports a found device one advertising interval later.
        thread.schedule(() -> push("device_add_notify", n), ADVERT_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /** Index of the payload of the first manufacturer data of COMPANY_ID, or -1. */
    private static int manufacturerData(byte[] record) {
        for (int i = 0; i + 1 < record.length && record[i] != 0; i += (record[i] & 0xff) + 1) {
            int len = record[i] & 0xff;
            if ((record[i + 1] & 0xff) == 0xff && len >= 12 && i + len < record.length
                    && ((record[i + 2] & 0xff) | (record[i + 3] & 0xff) << 8) == COMPANY_ID) {
                return i + 4;
            }
        }
        return -1;
    }

    /** The phone's answer to a GATT request (connect, read, write, disconnect). */
    public void answer(long ctx, int code, byte[] data) {
        CompletableFuture<Object[]> f = pending.remove(ctx);
        if (f != null) {
            f.complete(new Object[]{code, data});
        }
    }

    public int startBleConfig(BaseNative from, int sn, String bleDevId, String ssid, String password,
                              String token) {
        attach(from);
        thread.execute(() -> configure(sn, bleDevId, ssid, password, token));
        return 0;
    }

    public int startBleSimpleConfig(BaseNative from, int sn, String bleDevId) {
        attach(from);
        thread.execute(() -> configure(sn, bleDevId, null, null, null));
        return 0;
    }

    public void stopBleAllConfig() {
        int sn = waiting;
        if (sn != 0) {
            waiting = 0;
            resp(sn, ERR_CONFIG_STOPPED, 0, null);
        }
    }

    // ---- provisioning ----

    private void configure(int sn, String bleDevId, String ssid, String password, String token) {
        JSONObject device = seen.get(String.valueOf(bleDevId).toUpperCase());
        if (device == null) {
            resp(sn, ERR_CONFIG, ERR_DEVICE_NOT_FOUND, null);
            return;
        }
        String mac = device.getString("mac");
        progress(sn, 1001);
        if (gatt(ctx -> BleHalJNI.onConnect(mac, 2, ctx)) == null) {
            resp(sn, ERR_CONFIG, ERR_NOT_CONNECTED, null);
            return;
        }
        byte[] typeId = gatt(ctx -> BleHalJNI.onGattRead(mac, SERVICE, TYPE_ID, 3, ctx));
        boolean sent = typeId != null && ssid == null;
        if (typeId != null && ssid != null) {
            progress(sn, 1002);
            JSONObject settings = new JSONObject(true);
            settings.put("ssid", ssid);
            settings.put("password", password);
            settings.put("token", token);
            byte[] value = settings.toJSONString().getBytes(StandardCharsets.UTF_8);
            sent = gatt(ctx -> BleHalJNI.onGattWrite(mac, SERVICE, SETTINGS, value, 4, ctx)) != null;
        }
        gatt(ctx -> BleHalJNI.onDisconnect(mac, 5, ctx));
        if (!sent) {
            resp(sn, ERR_CONFIG, ERR_CHARACTERISTIC, null);
            return;
        }
        String uplusId = new String(typeId, StandardCharsets.UTF_8);
        if (ssid == null) {
            resp(sn, 0, 0, uplusId);
            return;
        }
        JSONObject router = NativeCore.get().settings().getJSONObject("router");
        if (!router.getString("ssid").equals(ssid) || !router.getString("password").equals(password)) {
            waiting = sn;
            return;
        }
        progress(sn, 1003);
        thread.schedule(() -> {
            if (NativeCore.get().bind(device.getString("devId"), token)) {
                resp(sn, 0, 0, uplusId);
            } else {
                waiting = sn;
            }
        }, JOIN_MS, TimeUnit.MILLISECONDS);
    }

    /** Sends one GATT request through BleHalJNI; the value read (or an empty one), null on failure. */
    private byte[] gatt(LongConsumer request) {
        long ctx = nextCtx.getAndIncrement();
        CompletableFuture<Object[]> f = new CompletableFuture<>();
        pending.put(ctx, f);
        request.accept(ctx);
        try {
            Object[] r = f.get(GATT_WAIT_S, TimeUnit.SECONDS);
            return (int) r[0] != 0 ? null : r[1] == null ? new byte[0] : (byte[]) r[1];
        } catch (Exception e) {
            pending.remove(ctx);
            return null;
        }
    }

    private void progress(int sn, int state) {
        JSONObject n = new JSONObject(true);
        n.put("sn", sn);
        n.put("state", state);
        n.put("error", 0);
        push("ble_config_progress_notify", n);
    }

    private void resp(int sn, int errNo, int error, String uplusId) {
        JSONObject r = new JSONObject(true);
        r.put("sn", sn);
        r.put("errNo", errNo);
        r.put("error", error);
        r.put("uplusId", uplusId);
        push("ble_config_resp", r);
    }

    private void push(String name, JSONObject body) {
        JSONObject message = new JSONObject(true);
        message.put(name, body);
        BaseNative target = sink;
        if (target != null) {
            target.callback(Base64.getEncoder().encodeToString(message.toJSONString().getBytes(StandardCharsets.UTF_8)));
        }
    }
}
