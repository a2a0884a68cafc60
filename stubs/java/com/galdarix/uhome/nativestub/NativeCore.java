// Stand-in for the native "all-in-one" core, with the cloud and a small LAN of appliances behind it
// (none can be had here). The Robolectric shadows of the JNI classes hand every native call to this
// class. It answers each request with its response (same sn) and pushes the notifies a real network
// would, on its own thread, through BaseNative.callback(base64). Its appliances, the router and the
// user token the cloud accepts come from one settings file, stubs/allinone.json
// (-Dallinone.settings=FILE overrides the path). The cloud's HTTPS device service is CloudHttpsServer.
package com.galdarix.uhome.nativestub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.usdk.base.service.BaseNative;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class NativeCore {

    private static final int ERR_DEVICE_NOT_FOUND = -14028;
    private static final int ERR_READ_ATTR = -14002;
    private static final int ERR_INVALID_PARAM = -10001;
    private static final int ERR_CLOUD_OFFLINE = -12005;
    /** How long after a response the core's follow-up notifies arrive, as over a network. */
    private static final long NOTIFY_DELAY_MS = 200;

    private static NativeCore core;

    /** One simulated appliance. */
    static final class Device {
        final JSONObject info;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final JSONArray alarms;
        boolean onLan;
        boolean bound;

        Device(JSONObject info) {
            this.info = info;
            JSONObject given = info.getJSONObject("attrs");
            if (given != null) {
                for (String name : given.keySet()) {
                    attrs.put(name, given.getString(name));
                }
            }
            alarms = info.containsKey("alarms") ? info.getJSONArray("alarms") : new JSONArray();
            onLan = info.getBooleanValue("onLan");
            bound = info.getBooleanValue("bound");
        }

        String id() {
            return info.getString("devId");
        }

        String uplusId() {
            return info.getString("uplusId");
        }
    }

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "all-in-one");
        t.setDaemon(true);
        return t;
    });
    private final JSONObject settings;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private volatile BaseNative sink;

    private boolean lanSearch;
    private String cloudToken;
    private volatile boolean cloudUp;
    private boolean cloudStarted;

    private JSONObject smartLink;
    private boolean ackOpen;
    private Device apDevice;
    private long nextHandle = 1;
    private boolean httpsUp;

    public static synchronized NativeCore get() {
        if (core == null) {
            core = new NativeCore();
        }
        return core;
    }

    private NativeCore() {
        String path = System.getProperty("allinone.settings", "stubs/allinone.json");
        try {
            settings = JSON.parseObject(new String(Files.readAllBytes(new File(path).toPath()),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("all-in-one stand-in: cannot read settings " + path, e);
        }
        for (Object o : settings.getJSONArray("devices")) {
            Device d = new Device((JSONObject) o);
            devices.put(d.id().toUpperCase(), d);
        }
    }

    // ---- calls from the shadows ----

    /** Remembers the Java object whose callback feeds the SDK's message parser. */
    public void attach(BaseNative nativeObject) {
        if (sink == null) {
            sink = nativeObject;
        }
    }

    public synchronized long newHandle() {
        return nextHandle++;
    }

    /** A JSON request from sendRequest, devControl or sAConfig; the answer goes out later. */
    public int request(BaseNative from, String json) {
        attach(from);
        final JSONObject message;
        try {
            message = JSON.parseObject(json);
        } catch (Exception e) {
            return ERR_INVALID_PARAM;
        }
        if (message == null || message.isEmpty()) {
            return ERR_INVALID_PARAM;
        }
        final String name = message.keySet().iterator().next();
        Object body = message.get(name);
        final JSONObject req = body instanceof String ? JSON.parseObject((String) body) : (JSONObject) body;
        thread.execute(() -> handle(name, req == null ? new JSONObject() : req));
        return 0;
    }

    public synchronized int startSearch(int module) {
        if ((module & 1) != 0 && !lanSearch) {
            lanSearch = true;
            // Devices answer a search after a round trip on the LAN.
            for (Device d : devices.values()) {
                if (d.onLan) {
                    announce(d, NOTIFY_DELAY_MS);
                }
            }
        }
        return 0;
    }

    public synchronized int stopSearch(int module) {
        if ((module & 1) != 0) {
            lanSearch = false;
        }
        return 0;
    }

    // cloud session

    public synchronized int userCreate(String token) {
        cloudToken = token;
        if (!httpsUp) {
            try {
                new CloudHttpsServer(this).start();
                httpsUp = true;
            } catch (Exception e) {
                throw new IllegalStateException("all-in-one stand-in: cloud HTTPS server", e);
            }
        }
        return 0;
    }

    public synchronized int userStart() {
        if (cloudToken == null) {
            return ERR_CLOUD_OFFLINE;
        }
        cloudStarted = true;
        cloudState("CONNECTING", 0, 0);
        if (cloudToken.equals(settings.getString("userToken"))) {
            cloudUp = true;
            cloudState("CONNECTED", 0, NOTIFY_DELAY_MS);
            for (Device d : devices.values()) {
                if (d.bound) {
                    cloudAdd(d, 2 * NOTIFY_DELAY_MS);
                }
            }
        } else {
            cloudState("CONNECT_FAILED", ERR_CLOUD_OFFLINE, NOTIFY_DELAY_MS);
        }
        return 0;
    }

    public synchronized int userStop() {
        if (cloudStarted) {
            cloudStarted = false;
            cloudUp = false;
            cloudState("UNCONNECTED", 0, 0);
        }
        return 0;
    }

    public synchronized void userDelete() {
        userStop();
        cloudToken = null;
    }

    public int cloudState() {
        return cloudUp ? 2 : 0;
    }

    /** Remote login to a device: it must be bound to the signed-in user. */
    public synchronized int devLogin(String devId) {
        Device d = devices.get(String.valueOf(devId).toUpperCase());
        if (!cloudUp || d == null || !d.bound) {
            return ERR_DEVICE_NOT_FOUND;
        }
        return 0;
    }

    public synchronized int devLogout(String devId) {
        return devices.containsKey(String.valueOf(devId).toUpperCase()) ? 0 : ERR_DEVICE_NOT_FOUND;
    }

    /** Binds a device to the signed-in user's cloud account (the HTTP bind and the native one). */
    public synchronized boolean bind(String devId, String token) {
        Device d = devices.get(String.valueOf(devId).toUpperCase());
        if (d == null || token == null || !token.equals(settings.getString("userToken"))) {
            return false;
        }
        if (!d.bound) {
            d.bound = true;
            JSONObject n = new JSONObject(true);
            n.put("devId", d.id().toUpperCase());
            n.put("typeId", d.uplusId());
            n.put("token", token);
            push("device_bind_notify", n, NOTIFY_DELAY_MS);
            if (cloudUp) {
                cloudAdd(d, 2 * NOTIFY_DELAY_MS);
            }
        }
        return true;
    }

    public synchronized boolean unbind(String devId, String token) {
        Device d = devices.get(String.valueOf(devId).toUpperCase());
        if (d == null || !d.bound || token == null || !token.equals(settings.getString("userToken"))) {
            return false;
        }
        d.bound = false;
        JSONObject n = new JSONObject(true);
        n.put("devId", d.id().toUpperCase());
        n.put("token", token);
        push("device_unbind_notify", n, NOTIFY_DELAY_MS);
        JSONObject del = new JSONObject(true);
        del.put("module", "cloud");
        del.put("devId", d.id());
        del.put("errNo", 0);
        del.put("reason", 0);
        push("device_delete_notify", del, 2 * NOTIFY_DELAY_MS);
        return true;
    }

    /** The bind key a device hands out for one user token; the cloud checks it on bind. */
    public static String bindKey(String devId, String token) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((devId.toUpperCase() + ":" + token).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", hash[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized boolean isKnownToken(String token) {
        return token != null && token.equals(settings.getString("userToken"));
    }

    /** The settings entries of the devices bound to the user: the cloud's device list. */
    public synchronized List<JSONObject> boundDevices() {
        List<JSONObject> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.bound) {
                list.add(d.info);
            }
        }
        return list;
    }

    // SmartLink

    /** The router settings a SmartLink run sends out; the matching unconfigured device takes them. */
    public synchronized int startSmartConfig(String ssid, String password, String devId, Object[] uplusIds,
                                             int seed) {
        smartLink = new JSONObject(true);
        smartLink.put("ssid", ssid);
        smartLink.put("password", password);
        smartLink.put("seed", seed);
        Device target = null;
        List<Object> types = uplusIds == null ? new ArrayList<>() : Arrays.asList(uplusIds);
        for (Device d : devices.values()) {
            if (!d.onLan && "smartlink".equals(d.info.getString("config"))
                    && (devId == null || devId.isEmpty() || d.id().toUpperCase().endsWith(devId.toUpperCase()))
                    && (types.isEmpty() || types.contains(d.uplusId()))) {
                target = d;
                break;
            }
        }
        smartLink.put("target", target == null ? null : target.id().toUpperCase());
        maybeAck();
        return 0;
    }

    public synchronized int stopSmartConfig() {
        smartLink = null;
        return 0;
    }

    public synchronized int openAck() {
        ackOpen = true;
        maybeAck();
        return 0;
    }

    public synchronized int closeAck() {
        ackOpen = false;
        return 0;
    }

    private void maybeAck() {
        if (smartLink == null || !ackOpen || smartLink.getString("target") == null) {
            return;
        }
        Device d = devices.get(smartLink.getString("target"));
        JSONObject ack = new JSONObject(true);
        ack.put("devId", d.id());
        ack.put("ip", d.info.getString("ip"));
        ack.put("uplusId", d.uplusId());
        ack.put("seed", smartLink.getIntValue("seed"));
        push("smartlink_ack_notify", ack, NOTIFY_DELAY_MS);
        join(d, smartLink.getString("ssid"), smartLink.getString("password"), null, 2 * NOTIFY_DELAY_MS);
        smartLink.put("target", null);
    }

    /** A configured device joins the router's network when the settings it got are right. */
    private void join(Device d, String ssid, String password, String bindToken, long delay) {
        JSONObject router = settings.getJSONObject("router");
        if (!router.getString("ssid").equals(ssid) || !router.getString("password").equals(password)) {
            return;
        }
        d.onLan = true;
        if (lanSearch) {
            announce(d, delay);
        }
        if (bindToken != null) {
            thread.schedule(() -> bind(d.id(), bindToken), delay + NOTIFY_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    // ---- requests ----

    private synchronized void handle(String name, JSONObject req) {
        if (!name.endsWith("_req")) {
            return;
        }
        String respName = name.substring(0, name.length() - 4) + "_resp";
        JSONObject resp = new JSONObject(true);
        resp.put("sn", req.getIntValue("sn"));
        resp.put("errNo", 0);
        switch (name) {
            case "device_get_protocol_type_req":
                resp.put("deviceProtocolType", 1);
                break;
            case "softap_get_config_info_req":
                if (!softApInfo(resp)) {
                    return;
                }
                break;
            case "softap_config_req":
                if (!softApConfig(req, resp)) {
                    return;
                }
                break;
            case "config_get_smartlink_errno_req":
                resp.put("smartlinkErrNo", 0);
                break;
            case "cloud_bind_device_req":
                if (!cloudUp || !bind(req.getString("devId"), req.getString("token"))) {
                    resp.put("errNo", ERR_DEVICE_NOT_FOUND);
                }
                break;
            default:
                if (req.containsKey("devId")) {
                    deviceRequest(name, req, resp);
                }
                break;
        }
        push(respName, resp, 0);
    }

    /** A request to one device over the LAN ("local") or through the cloud ("cloud"). */
    private void deviceRequest(String name, JSONObject req, JSONObject resp) {
        String module = req.getString("module");
        Device d = devices.get(req.getString("devId").toUpperCase());
        boolean reachable = d != null && ("cloud".equals(module) ? cloudUp && d.bound : d.onLan);
        if (!reachable) {
            resp.put("errNo", ERR_DEVICE_NOT_FOUND);
            return;
        }
        switch (name) {
            case "device_connect_req":
                JSONObject state = new JSONObject(true);
                state.put("module", module);
                state.put("devId", d.id());
                state.put("state", "CONNECTED");
                state.put("errNo", 0);
                push("device_state_notify", state, NOTIFY_DELAY_MS);
                break;
            case "device_attr_read_req":
                String attr = req.getString("name");
                if (!d.attrs.containsKey(attr)) {
                    resp.put("errNo", ERR_READ_ATTR);
                } else {
                    resp.put("value", d.attrs.get(attr));
                }
                break;
            case "device_attr_write_req":
                Map<String, String> written = new LinkedHashMap<>();
                written.put(req.getString("name"), req.getString("value"));
                store(d, module, written);
                break;
            case "device_oper_req":
                operate(d, module, req);
                break;
            case "device_get_all_property_from_cloud_cache_req":
                attrNotify(d, module, d.attrs);
                break;
            case "device_get_all_alarm_from_cloud_cache_req":
                alarmNotify(d, module);
                break;
            case "device_get_bind_info_req":
                resp.put("info", bindKey(d.id(), req.getString("token")));
                break;
            default:
                break;
        }
    }

    private void operate(Device d, String module, JSONObject req) {
        String op = req.getString("op");
        if ("getAllProperty".equals(op)) {
            attrNotify(d, module, d.attrs);
        } else if ("getAllAlarm".equals(op)) {
            alarmNotify(d, module);
        } else {
            Map<String, String> changed = new LinkedHashMap<>();
            JSONArray args = req.getJSONArray("args");
            if (args != null) {
                for (Object o : args) {
                    JSONObject arg = (JSONObject) o;
                    changed.put(arg.getString("name"), arg.getString("value"));
                }
            }
            store(d, module, changed);
        }
    }

    private void store(Device d, String module, Map<String, String> values) {
        Map<String, String> changed = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (!e.getValue().equals(d.attrs.put(e.getKey(), e.getValue()))) {
                changed.put(e.getKey(), e.getValue());
            }
        }
        if (!changed.isEmpty()) {
            attrNotify(d, module, changed);
        }
    }

    private void attrNotify(Device d, String module, Map<String, String> values) {
        JSONArray attrs = new JSONArray();
        for (Map.Entry<String, String> e : values.entrySet()) {
            JSONObject a = new JSONObject(true);
            a.put("name", e.getKey());
            a.put("value", e.getValue());
            attrs.add(a);
        }
        JSONObject n = new JSONObject(true);
        n.put("module", module);
        n.put("devId", d.id());
        n.put("attrs", attrs);
        push("device_attr_notify", n, NOTIFY_DELAY_MS);
    }

    private void alarmNotify(Device d, String module) {
        JSONObject n = new JSONObject(true);
        n.put("module", module);
        n.put("devId", d.id());
        n.put("alarms", d.alarms);
        push("device_alarm_notify", n, NOTIFY_DELAY_MS);
    }

    // SoftAP: the phone is on the access point of the first unconfigured SoftAP device

    private boolean softApInfo(JSONObject resp) {
        apDevice = null;
        for (Device d : devices.values()) {
            if (!d.onLan && "softap".equals(d.info.getString("config"))) {
                apDevice = d;
                break;
            }
        }
        if (apDevice == null) {
            return false;
        }
        resp.put("devId", apDevice.id());
        resp.put("uplusId", apDevice.uplusId());
        resp.put("mode", apDevice.info.getIntValue("softapMode"));
        resp.put("softapConfigMode", apDevice.info.getIntValue("softapMode"));
        resp.put("ip", apDevice.info.getString("ip"));
        resp.put("eProtocolVer", 1);
        resp.put("apList", settings.getJSONArray("visibleAps"));
        return true;
    }

    private boolean softApConfig(JSONObject req, JSONObject resp) {
        if (apDevice == null) {
            return false;
        }
        resp.put("softapConfigMode", apDevice.info.getIntValue("softapMode"));
        String token = apDevice.info.getIntValue("softapMode") == 2 ? req.getString("token") : null;
        join(apDevice, req.getString("ssid"), req.getString("password"), token, 2 * NOTIFY_DELAY_MS);
        apDevice = null;
        return true;
    }

    // ---- notifies ----

    private void announce(Device d, long delay) {
        JSONObject n = new JSONObject(true);
        n.put("module", "local");
        n.put("devId", d.id());
        n.put("uplusId", d.uplusId());
        n.put("ip4hostAddress", d.info.getString("ip"));
        n.put("port", d.info.getIntValue("port"));
        n.put("protocol", d.info.getString("protocol"));
        n.put("isOnline", 1);
        push("device_add_notify", n, delay);
    }

    private void cloudAdd(Device d, long delay) {
        JSONObject n = new JSONObject(true);
        n.put("module", "cloud");
        n.put("devId", d.id().toUpperCase());
        n.put("uplusId", d.uplusId());
        n.put("isOnline", 1);
        n.put("bindTimestamp", System.currentTimeMillis());
        push("device_add_notify", n, delay);
    }

    private void cloudState(String state, int errNo, long delay) {
        JSONObject n = new JSONObject(true);
        n.put("state", state);
        n.put("errNo", errNo);
        push("cloud_state_notify", n, delay);
    }

    private void push(String name, JSONObject body, long delayMs) {
        JSONObject message = new JSONObject(true);
        message.put(name, body);
        final String text = message.toJSONString();
        Runnable send = () -> {
            BaseNative target = sink;
            if (target != null) {
                target.callback(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
            }
        };
        if (delayMs <= 0) {
            thread.execute(send);
        } else {
            thread.schedule(send, delayMs, TimeUnit.MILLISECONDS);
        }
    }
}
