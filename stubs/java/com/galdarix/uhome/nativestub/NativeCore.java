// Stand-in for the native "all-in-one" core, with the cloud and a small LAN of appliances behind it
// (none can be had here). The Robolectric shadows of the JNI classes hand every native call to this
// class. It answers each request with its response (same sn) and pushes the notifies a real network
// would, on its own thread, through BaseNative.callback(base64). Its appliances, the router and the
// user token the cloud accepts come from one settings file, stubs/allinone.json
// (-Dallinone.settings=FILE overrides the path). The cloud's HTTPS device service is CloudHttpsServer;
// its firmware check, device token and link quality services are answered here (cloudApi).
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NativeCore {

    private static final int ERR_DEVICE_NOT_FOUND = -14028;
    private static final int ERR_READ_ATTR = -14002;
    private static final int ERR_INVALID_PARAM = -10001;
    private static final int ERR_CLOUD_OFFLINE = -12005;
    private static final int ERR_INVALID_COMMAND = -10009;
    private static final int ERR_NO_NET_QUALITY = -14021;
    private static final int ERR_NO_FOTA = -14039;
    private static final int ERR_FOTA_BUSY = -14041;
    private static final Pattern NET_QUALITY = Pattern.compile("/uds/v1/protected/([^/]+)/deviceNetQuality");
    private static final String CHECK_FIRMWARE = "/ota/v1/protected/fota/checkDevFMVersion";
    private static final String DCD_AUTH = "/uds/v1/protected/dcd/auth";
    private static final String DCD_INVALID = "/uds/v1/protected/dcd/invalid";
    /** A module firmware package carries its version at the end of its name: ..._e_2.6.90.bin */
    private static final Pattern PACKAGE_VERSION = Pattern.compile("_(e_[0-9]+(\\.[0-9]+)+)\\.bin$");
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
        /** Board firmware upgrade in progress: 0 none, 1 downloading, 2 installing. */
        int fotaStatus;
        /** The device token the device accepted (devices that take authorization), or null. */
        String authToken;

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
    /** Device tokens the cloud issued, by device id. */
    private final Map<String, String> issuedTokens = new LinkedHashMap<>();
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

    /** The settings file, read once, for the stand-in's other parts. */
    public JSONObject settings() {
        return settings;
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
            case "device_start_board_fota_req":
                startBoardFota(req, resp);
                break;
            case "device_get_fota_status_req":
                Device fd = boundDevice(req.getString("devId"));
                if (fd == null) {
                    resp.put("errNo", ERR_DEVICE_NOT_FOUND);
                } else {
                    resp.put("devId", fd.id());
                    resp.put("upgradeErrNo", 0);
                    resp.put("upgradeStatus", fd.fotaStatus);
                }
                break;
            case "module_start_ota_req":
                if (moduleOta(req, resp)) {
                    return;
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
        boolean overCloud = d != null && cloudUp && d.bound;
        boolean reachable = d != null && ("cloud".equals(module) ? overCloud : d.onLan
                || "device_get_network_quality_req".equals(name) && overCloud);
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
                if ("authDeviceState".equals(attr) && takesAuth(d)) {
                    resp.put("value", d.authToken != null && d.authToken.equals(issuedTokens.get(d.id()))
                            ? "True" : "False");
                } else if (!d.attrs.containsKey(attr)) {
                    resp.put("errNo", ERR_READ_ATTR);
                } else {
                    resp.put("value", d.attrs.get(attr));
                }
                break;
            case "device_attr_write_req":
                if ("authDeviceToken".equals(req.getString("name")) && takesAuth(d)) {
                    authorize(d, req.getString("value"), resp);
                    break;
                }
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
            case "device_set_gateway_req":
                d.info.put("gateway", req.getString("gateway") + ":" + req.getIntValue("gatewayport"));
                break;
            case "device_get_network_quality_req":
                JSONObject quality = d.info.getJSONObject("netQuality");
                if (quality == null) {
                    resp.put("errNo", ERR_NO_NET_QUALITY);
                    break;
                }
                resp.put("strength", quality.getIntValue("strength"));
                resp.put("lrtt", quality.getIntValue("lrtt"));
                resp.put("lplr", quality.getIntValue("lplr"));
                // the remote figures measure the device's own link to the cloud, which only a bound device has
                resp.put("rrtt", d.bound ? quality.getIntValue("rrtt") : 0);
                resp.put("rplr", d.bound ? quality.getIntValue("rplr") : 0);
                break;
            default:
                break;
        }
    }

    // device authorization (devices whose module software takes a device token)

    private static boolean takesAuth(Device d) {
        return "mqttUGWAuth".equalsIgnoreCase(d.info.getString("softwareType"));
    }

    /** The device takes the token the cloud issued for it; an empty token withdraws the authorization. */
    private void authorize(Device d, String token, JSONObject resp) {
        if (token == null || token.isEmpty()) {
            d.authToken = null;
        } else if (token.equals(issuedTokens.get(d.id()))) {
            d.authToken = token;
        } else {
            resp.put("errNo", ERR_INVALID_COMMAND);
        }
    }

    // module OTA over the LAN

    /** Sends the package to the module; it answers when the transfer is done, then restarts on the new firmware. */
    private boolean moduleOta(JSONObject req, JSONObject resp) {
        Device d = devices.get(String.valueOf(req.getString("devId")).toUpperCase());
        if (d == null || !d.onLan) {
            resp.put("errNo", ERR_DEVICE_NOT_FOUND);
            return false;
        }
        String pkg = new File(String.valueOf(req.getString("otaFilePath"))).getName();
        Matcher m = PACKAGE_VERSION.matcher(pkg);
        String hardware = d.info.getString("hardwareVer");
        if (!m.find() || hardware == null || !pkg.contains(hardware)) {
            resp.put("errNo", ERR_INVALID_COMMAND);
            return false;
        }
        String version = m.group(1);
        for (int i = 1; i <= 4; i++) {
            JSONObject p = new JSONObject(true);
            p.put("devId", d.id());
            p.put("progress", i / 4f);
            push("module_ota_progress_notify", p, i * NOTIFY_DELAY_MS / 2);
        }
        push("module_start_ota_resp", resp, 3 * NOTIFY_DELAY_MS);
        thread.schedule(() -> restart(d, version), 4 * NOTIFY_DELAY_MS, TimeUnit.MILLISECONDS);
        return true;
    }

    /** The module reboots on the new firmware and is back on the LAN before the search misses it. */
    private synchronized void restart(Device d, String version) {
        d.onLan = false;
        thread.schedule(() -> {
            synchronized (this) {
                d.info.put("softwareVer", version);
                d.onLan = true;
                if (lanSearch) {
                    announce(d, "device_update_notify", 0);
                }
            }
        }, 2 * NOTIFY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    // board firmware (FOTA) through the cloud

    private Device boundDevice(String devId) {
        Device d = devices.get(String.valueOf(devId).toUpperCase());
        return d != null && cloudUp && d.bound ? d : null;
    }

    /** The newest firmware of the cloud's catalogue for the device's board, if newer than the one it runs. */
    private JSONObject newerFirmware(Device d) {
        JSONObject board = d.info.getJSONObject("board");
        JSONObject best = null;
        for (Object o : settings.getJSONArray("boardFirmware")) {
            JSONObject fw = (JSONObject) o;
            String than = best == null ? board == null ? null : board.getString("vers") : best.getString("vers");
            if (board != null && fw.getString("model").equals(board.getString("model"))
                    && compareVersions(fw.getString("vers"), than) > 0) {
                best = fw;
            }
        }
        return best;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /** The device takes only the package the cloud offers it, installs it and reports each step. */
    private void startBoardFota(JSONObject req, JSONObject resp) {
        Device d = boundDevice(req.getString("devId"));
        JSONObject fw = d == null ? null : newerFirmware(d);
        if (d == null) {
            resp.put("errNo", ERR_DEVICE_NOT_FOUND);
        } else if (d.fotaStatus != 0) {
            resp.put("errNo", ERR_FOTA_BUSY);
        } else if (fw == null || !fw.getString("url").equals(req.getString("url"))
                || !fw.getString("digest").equals(req.getString("digest"))) {
            resp.put("errNo", ERR_NO_FOTA);
        } else {
            fotaStep(d, 1, null, NOTIFY_DELAY_MS);
            fotaStep(d, 2, null, 2 * NOTIFY_DELAY_MS);
            fotaStep(d, 0, fw.getString("vers"), 3 * NOTIFY_DELAY_MS);
        }
    }

    private void fotaStep(Device d, int status, String installed, long delay) {
        thread.schedule(() -> {
            synchronized (this) {
                d.fotaStatus = status;
                if (installed != null) {
                    d.info.getJSONObject("board").put("vers", installed);
                }
                JSONObject n = new JSONObject(true);
                n.put("devId", d.id());
                n.put("upgradeErrNo", 0);
                n.put("upgradeStatus", status);
                push("device_board_fota_status_notify", n, 0);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    // the cloud's HTTPS device services that CloudHttpsServer hands over (the user token is checked there)

    /** Answers one cloud service call, or null when there is no such service. */
    public synchronized JSONObject cloudApi(String path, JSONObject body, String token) {
        JSONObject reply = new JSONObject(true);
        reply.put("retCode", "00000");
        reply.put("retInfo", "success");
        if ("/uds/v1/protected/dcd/list".equals(path)) {
            JSONArray list = new JSONArray();
            for (String id : issuedTokens.keySet()) {
                JSONObject item = new JSONObject(true);
                item.put("deviceId", id);
                list.add(item);
            }
            reply.put("tokenList", list);
            return reply;
        }
        Matcher quality = NET_QUALITY.matcher(path);
        boolean known = quality.matches() || CHECK_FIRMWARE.equals(path) || DCD_AUTH.equals(path)
                || DCD_INVALID.equals(path);
        if (!known) {
            return null;
        }
        String devId = quality.matches() ? quality.group(1) : body == null ? null : body.getString("deviceId");
        Device d = devId == null ? null : devices.get(devId.toUpperCase());
        if (d == null || !d.bound) {
            reply.put("retCode", "G20202");
            reply.put("retInfo", "device not bound to this user");
        } else if (quality.matches()) {
            reply.put("deviceNetQualityDto", netQualityDto(d));
        } else if (DCD_AUTH.equals(path)) {
            issuedTokens.put(d.id(), bindKey(d.id(), "dcd:" + token));
            reply.put("deviceToken", issuedTokens.get(d.id()));
        } else if (DCD_INVALID.equals(path)) {
            if (issuedTokens.remove(d.id()) == null) {
                reply.put("retCode", "D00020");
                reply.put("retInfo", "no device token issued");
            }
        } else if (d.info.getJSONObject("board") == null) {
            reply.put("retCode", "G20203");
            reply.put("retInfo", "device has no upgradable board");
        } else {
            JSONObject board = d.info.getJSONObject("board");
            JSONObject dto = new JSONObject(true);
            dto.put("model", board.getString("model"));
            dto.put("vers", board.getString("vers"));
            dto.put("errNo", 0);
            dto.put("firmware", newerFirmware(d));
            reply.put("devFWVersionDto", dto);
        }
        return reply;
    }

    /** What the cloud last heard of the device's Wi-Fi link: its signal and its module's versions. */
    private static JSONObject netQualityDto(Device d) {
        JSONObject dto = new JSONObject(true);
        JSONObject quality = d.info.getJSONObject("netQuality");
        dto.put("netType", quality == null ? "unknown" : "wifi");
        dto.put("strength", quality == null ? 0 : quality.getIntValue("strength"));
        String[] hardware = String.valueOf(d.info.getString("hardwareVer")).split("_", 2);
        dto.put("hardwareType", hardware[0]);
        dto.put("hardwareVers", hardware.length > 1 ? hardware[1] : "");
        dto.put("softwareType", d.info.getString("softwareType"));
        dto.put("softwareVers", String.valueOf(d.info.getString("softwareVer")).replace("e_", ""));
        return dto;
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
        announce(d, "device_add_notify", delay);
    }

    private void announce(Device d, String name, long delay) {
        JSONObject n = new JSONObject(true);
        n.put("module", "local");
        n.put("devId", d.id());
        n.put("uplusId", d.uplusId());
        n.put("ip4hostAddress", d.info.getString("ip"));
        n.put("port", d.info.getIntValue("port"));
        n.put("protocol", d.info.getString("protocol"));
        n.put("isOnline", 1);
        for (String key : new String[] {"softwareType", "hardwareVer", "softwareVer"}) {
            if (d.info.containsKey(key)) {
                n.put(key, d.info.getString(key));
            }
        }
        n.put("supportNetworkQuality", d.info.containsKey("netQuality") ? 1 : 0);
        push(name, n, delay);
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
