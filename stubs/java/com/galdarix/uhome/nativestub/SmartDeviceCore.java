// Stand-in for the native "all-in-one" core's smart-device gateway, where the phone acts as one or
// more devices and the core links them to the cloud (neither can be had here). ShadowSmartDeviceNative
// hands every SmartDeviceNative call to this class. It keeps the devices the phone added and the
// status, alarms and data each one reported, reports its cloud state (connected from init until
// release), and plays the cloud side: a remote user's read, write or operation reaches the
// phone-device as dev_read_cb, dev_write_cb or dev_op_cb through BaseNative.callback(base64), on the
// core's own thread, and the phone-device's answer comes back through readRsp, writeRsp or opRsp.
package com.galdarix.uhome.nativestub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.usdk.base.service.BaseNative;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SmartDeviceCore {

    private static final int ERR_INVALID_PARAM = -10001;
    private static final int ERR_TIMEOUT = -10003;
    private static final int ERR_MODULE_UNSTARTED = -10010;
    private static final int ERR_DEVICE_NOT_FOUND = -14028;
    /** Cloud states of the gateway, as CloudControlNative.caeCloudState counts them. */
    private static final int CLOUD_UNCONNECTED = 0;
    private static final int CLOUD_CONNECTING = 1;
    private static final int CLOUD_CONNECTED = 2;
    /** The "from" of what the core sends from the cloud side (3 is the uSDK's own control). */
    private static final int FROM_CLOUD = 1;

    private static SmartDeviceCore core;

    /** One device the phone acts as, with what it reported last. */
    private static final class Device {
        final Map<String, String> status = new LinkedHashMap<>();
        final Map<String, String> alarms = new LinkedHashMap<>();
        final Map<String, String> data = new LinkedHashMap<>();
    }

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "all-in-one-smart");
        t.setDaemon(true);
        return t;
    });
    private final Random random = new Random();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** Requests sent to the phone-devices and not yet answered, by sn. */
    private final Map<Integer, JSONObject> pending = new HashMap<>();
    private final Map<Integer, JSONObject> answers = new HashMap<>();
    private volatile BaseNative sink;
    private boolean running;
    /** The gateway's own id part, put before the id of every device it adds. */
    private String prefix;
    private int nextSn = 1;

    public static synchronized SmartDeviceCore get() {
        if (core == null) {
            core = new SmartDeviceCore();
        }
        return core;
    }

    // ---- calls from the shadow ----

    public synchronized int init(BaseNative from, String domain, int port, String hostMac) {
        if (domain == null || domain.isEmpty() || port <= 0 || port > 65535) {
            return ERR_INVALID_PARAM;
        }
        sink = from;
        running = true;
        String mac = hostMac == null ? "" : hostMac.replace(":", "").toUpperCase();
        prefix = mac.isEmpty() ? randomHex(12) : mac;
        cloudState(CLOUD_CONNECTING);
        cloudState(CLOUD_CONNECTED);
        return 0;
    }

    public synchronized int release() {
        if (!running) {
            return ERR_MODULE_UNSTARTED;
        }
        running = false;
        devices.clear();
        pending.clear();
        cloudState(CLOUD_UNCONNECTED);
        return 0;
    }

    public synchronized int restart() {
        return running ? 0 : ERR_MODULE_UNSTARTED;
    }

    /**
     * SmartLink of the phone-device onto the home router (stubs/allinone.json): the progress steps,
     * then the result; with wrong router settings it never gets on the network.
     */
    public synchronized int smartLink(String ssid, String password) {
        if (!running) {
            return ERR_MODULE_UNSTARTED;
        }
        JSONObject router = NativeCore.get().settings().getJSONObject("router");
        boolean joins = router.getString("ssid").equals(ssid) && router.getString("password").equals(password);
        for (int step = 0; step < (joins ? 3 : 1); step++) {
            JSONObject n = new JSONObject(true);
            n.put("status", step);
            n.put("from", FROM_CLOUD);
            push("conf_notify_progress_cb", n);
        }
        JSONObject result = new JSONObject(true);
        result.put("result", joins ? 0 : ERR_TIMEOUT);
        result.put("from", FROM_CLOUD);
        push("conf_notify_res_cb", result);
        return 0;
    }

    /** Adds a device; gives the id it is known by (prefix + given id), or null when it cannot. */
    public synchronized String addDevice(String devId, String uplusId, boolean randomPrefix) {
        if (!running || devId == null || devId.isEmpty() || uplusId == null || uplusId.isEmpty()) {
            return null;
        }
        String id = ((randomPrefix ? randomHex(8) : prefix) + devId).toUpperCase();
        devices.put(id, new Device());
        return id;
    }

    public synchronized int delDevice(String devId) {
        if (!running) {
            return ERR_MODULE_UNSTARTED;
        }
        return devId != null && devices.remove(devId.toUpperCase()) != null ? 0 : ERR_DEVICE_NOT_FOUND;
    }

    /** A status report merges into what the device reported before. */
    public synchronized int reportStatus(String devId, String keyValueJson) {
        return report(devId, keyValueJson, false);
    }

    /** An alarm report replaces the device's alarms: those not in it are over. */
    public synchronized int reportAlarm(String devId, String keyValueJson) {
        return report(devId, keyValueJson, true);
    }

    private int report(String devId, String keyValueJson, boolean alarms) {
        Device d = find(devId);
        if (d == null) {
            return running ? ERR_DEVICE_NOT_FOUND : ERR_MODULE_UNSTARTED;
        }
        JSONObject values;
        try {
            values = JSON.parseObject(keyValueJson);
        } catch (Exception e) {
            return ERR_INVALID_PARAM;
        }
        if (values == null) {
            return ERR_INVALID_PARAM;
        }
        Map<String, String> target = alarms ? d.alarms : d.status;
        if (alarms) {
            target.clear();
        }
        for (String name : values.keySet()) {
            target.put(name, values.getString(name));
        }
        return 0;
    }

    /** Data the device uploads, kept by its type (the last upload of each type). */
    public synchronized int reportData(String devId, String type, String data) {
        Device d = find(devId);
        if (d == null) {
            return running ? ERR_DEVICE_NOT_FOUND : ERR_MODULE_UNSTARTED;
        }
        d.data.put(type, data);
        return 0;
    }

    /** Opens the device's bind window in the cloud; the cloud's answer carries the caller's sn. */
    public synchronized int bindWindow(String devId, String sn) {
        if (find(devId) == null) {
            return running ? ERR_DEVICE_NOT_FOUND : ERR_MODULE_UNSTARTED;
        }
        JSONObject n = new JSONObject(true);
        n.put("sn", sn);
        n.put("devId", devId.toUpperCase());
        n.put("err", 0);
        n.put("from", FROM_CLOUD);
        push("dev_bind_window_cb", n);
        return 0;
    }

    /** The phone-device's answer to request sn; kept for the remote user who asked. */
    public synchronized int answer(String kind, String devId, int sn, String value, int result) {
        JSONObject req = pending.get(sn);
        if (req == null || !kind.equals(req.getString("kind")) || devId == null
                || !devId.equalsIgnoreCase(req.getString("devId"))) {
            return ERR_INVALID_PARAM;
        }
        pending.remove(sn);
        JSONObject a = new JSONObject(true);
        a.put("devId", req.getString("devId"));
        a.put("result", result);
        if ("read".equals(kind)) {
            a.put("value", value);
        } else if ("op".equals(kind)) {
            a.put("pairs", value == null || value.isEmpty() ? new JSONObject() : JSON.parseObject(value));
        }
        answers.put(sn, a);
        return 0;
    }

    // ---- the remote side, used by tests ----

    /**
     * What a remote user's read of one attribute does: the core asks the phone-device. Gives the
     * request's sn (its answer then shows in answerOf), or an error code when the core has no
     * such device.
     */
    public int remoteRead(String devId, String name) {
        JSONObject body = new JSONObject(true);
        body.put("name", name);
        return remoteRequest("read", "dev_read_cb", devId, body);
    }

    /** What a remote user's write of one attribute does; as remoteRead. */
    public int remoteWrite(String devId, String name, String value) {
        JSONObject body = new JSONObject(true);
        body.put("name", name);
        body.put("value", value);
        return remoteRequest("write", "dev_write_cb", devId, body);
    }

    /** What a remote user's operation with arguments does; as remoteRead. */
    public int remoteOperate(String devId, String op, Map<String, String> args) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : args.entrySet()) {
            JSONObject arg = new JSONObject(true);
            arg.put("name", e.getKey());
            arg.put("value", e.getValue());
            list.add(arg);
        }
        JSONObject body = new JSONObject(true);
        body.put("op", op);
        body.put("args", list);
        body.put("len", list.size());
        return remoteRequest("op", "dev_op_cb", devId, body);
    }

    /** The phone-device's answer to request sn ({devId, result, value | pairs}), or null while none came. */
    public synchronized JSONObject answerOf(int sn) {
        return answers.get(sn);
    }

    /** What the device last reported as its status (a copy), or null for a device the core does not have. */
    public synchronized Map<String, String> statusOf(String devId) {
        Device d = find(devId);
        return d == null ? null : new LinkedHashMap<>(d.status);
    }

    /** The device's present alarms (a copy), or null for a device the core does not have. */
    public synchronized Map<String, String> alarmsOf(String devId) {
        Device d = find(devId);
        return d == null ? null : new LinkedHashMap<>(d.alarms);
    }

    /** The data the device uploaded, by type (a copy), or null for a device the core does not have. */
    public synchronized Map<String, String> dataOf(String devId) {
        Device d = find(devId);
        return d == null ? null : new LinkedHashMap<>(d.data);
    }

    private synchronized int remoteRequest(String kind, String name, String devId, JSONObject body) {
        if (!running) {
            return ERR_MODULE_UNSTARTED;
        }
        if (find(devId) == null) {
            return ERR_DEVICE_NOT_FOUND;
        }
        int sn = nextSn++;
        JSONObject req = new JSONObject(true);
        req.put("kind", kind);
        req.put("devId", devId.toUpperCase());
        pending.put(sn, req);
        JSONObject n = new JSONObject(true);
        n.put("devId", devId.toUpperCase());
        n.put("sn", sn);
        n.putAll(body);
        n.put("from", FROM_CLOUD);
        push(name, n);
        return sn;
    }

    private void cloudState(int state) {
        JSONObject n = new JSONObject(true);
        n.put("state", state);
        n.put("from", FROM_CLOUD);
        push("dev_cloud_state_cb", n);
    }

    private Device find(String devId) {
        return !running || devId == null ? null : devices.get(devId.toUpperCase());
    }

    private String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(Character.toUpperCase(Character.forDigit(random.nextInt(16), 16)));
        }
        return sb.toString();
    }

    private void push(String name, JSONObject body) {
        JSONObject message = new JSONObject(true);
        message.put(name, body);
        final String text = message.toJSONString();
        thread.execute(() -> {
            BaseNative target = sink;
            if (target != null) {
                target.callback(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
            }
        });
    }
}
