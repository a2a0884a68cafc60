// Stand-in for a HiWifi router's local open API (client.openapi.hiwifi.com, which the router answers
// itself for a phone on its Wi-Fi) and for its maker's bind service (m.hiwifi.com), served on
// CloudHttpsServer's loopback port 443; the JVM hosts file points both names at 127.0.0.1. The router
// hands out one-time local tokens; the maker's service checks the token and the app's signature and
// issues the client's secret, which the router then requires in the sign of each API call. Discovered
// devices join the router when added. Firmware version, router MAC, the apps the maker knows and the
// Wi-Fi devices near the router come from the "hiwifi" block of stubs/allinone.json.
package com.galdarix.uhome.nativestub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class HiWifiRouter {

    /** The router's error codes: no secret for the client, a wrong sign, an unknown method or device. */
    private static final int NOT_BOUND = 100012;
    private static final int BAD_SIGN = 100005;
    private static final int BAD_CALL = 100400;
    private static final int NO_DEVICE = 100404;

    private final JSONObject settings;
    private final Set<String> localTokens = new HashSet<>();
    /** Client id to the secret the maker issued to it for this router. */
    private final Map<String, String> secrets = new HashMap<>();
    /** Devices near the router and devices on it, by MAC without colons. */
    private final Map<String, JSONObject> nearby = new LinkedHashMap<>();
    private final Map<String, JSONObject> joined = new LinkedHashMap<>();

    HiWifiRouter(JSONObject settings) {
        this.settings = settings;
        for (Object o : settings.getJSONArray("nearby")) {
            JSONObject d = (JSONObject) o;
            nearby.put(plainMac(d.getString("mac")), d);
        }
    }

    void serve(HttpsServer server) {
        server.createContext("/router_info", this::routerInfo);
        server.createContext("/generate_iot_local_token", this::localToken);
        server.createContext("/api/Open/IotLocalBind", this::bind);
        server.createContext("/v1/call", this::call);
    }

    private synchronized void routerInfo(HttpExchange exchange) throws IOException {
        JSONObject data = new JSONObject(true);
        data.put("version", settings.getString("version"));
        data.put("mac", settings.getString("mac"));
        reply(exchange, 0, data);
    }

    private synchronized void localToken(HttpExchange exchange) throws IOException {
        String token = UUID.randomUUID().toString().replace("-", "");
        localTokens.add(token);
        JSONObject data = new JSONObject(true);
        data.put("iot_local_token", token);
        data.put("mac", settings.getString("mac"));
        reply(exchange, 0, data);
    }

    /** The maker's bind service: a token this router issued, and the app's signature. */
    private synchronized void bind(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        }
        JSONObject out = new JSONObject(true);
        String clientId = form.get("client_id");
        String secret = appSecret(form.get("app_name"));
        if (!localTokens.remove(String.valueOf(form.get("iot_local_token")))
                || !settings.getString("mac").equals(form.get("mac"))) {
            out.put("code", 1);
            out.put("msg", "unknown local token or router");
        } else if (clientId == null || secret == null || !signature(form.get("timestamp"), secret, clientId)
                .equalsIgnoreCase(String.valueOf(form.get("signature")))) {
            out.put("code", 2);
            out.put("msg", "unknown app or wrong signature");
        } else {
            out.put("code", 0);
            out.put("client_secret",
                    secrets.computeIfAbsent(clientId, c -> UUID.randomUUID().toString().replace("-", "")));
        }
        CloudHttpsServer.send(exchange, "application/json", out.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** An API call: signed with the client's secret, for this router. */
    private synchronized void call(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length == 2 ? kv[1] : "");
        }
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject req = JSON.parseObject(text);
        String secret = req == null ? null : secrets.get(req.getString("client_id"));
        if (secret == null || !settings.getString("mac").equals(query.get("dev_id"))) {
            reply(exchange, NOT_BOUND, null);
        } else if (!hex("MD5", "call" + text + secret).equalsIgnoreCase(query.get("sign"))) {
            reply(exchange, BAD_SIGN, null);
        } else if (appSecret(req.getString("app_id"), "appId") == null) {
            reply(exchange, BAD_CALL, null);
        } else if ("device.iot.discover".equals(req.getString("method"))) {
            reply(exchange, 0, list(nearby));
        } else if ("device.iot.list".equals(req.getString("method"))) {
            reply(exchange, 0, list(joined));
        } else if ("device.iot.add".equals(req.getString("method"))) {
            JSONArray macs = req.getJSONObject("data").getJSONObject("arguments").getJSONArray("macs");
            for (Object mac : macs) {
                if (!nearby.containsKey(plainMac(String.valueOf(mac)))) {
                    reply(exchange, NO_DEVICE, null);
                    return;
                }
            }
            for (Object mac : macs) {
                joined.put(plainMac(String.valueOf(mac)), nearby.remove(plainMac(String.valueOf(mac))));
            }
            reply(exchange, 0, null);
        } else {
            reply(exchange, BAD_CALL, null);
        }
    }

    private String appSecret(String appName) {
        return appSecret(appName, "appName");
    }

    private String appSecret(String value, String key) {
        for (Object o : settings.getJSONArray("apps")) {
            JSONObject app = (JSONObject) o;
            if (app.getString(key).equals(value)) {
                return app.getString("appSecret");
            }
        }
        return null;
    }

    /** The app's signature of a bind: sha1 of the folded timestamp, the app secret and the client id. */
    private static String signature(String timestamp, String appSecret, String clientId) {
        if (timestamp == null || !timestamp.matches("\\d{6,}")) {
            return "";
        }
        long ts = Long.parseLong(timestamp);
        int n = timestamp.length();
        long tr1r = 0;
        for (int i = 0; i < 5; i++) {
            tr1r = tr1r * 10 + (timestamp.charAt(n - i - 2) - '0');
        }
        long tr2r = 0;
        for (int i = 0; i < 4; i++) {
            tr2r = tr2r * 10 + (timestamp.charAt(n - i - 1) - '0');
        }
        return hex("SHA-1", (ts - tr1r * tr2r / 2) + appSecret + clientId);
    }

    private static JSONObject list(Map<String, JSONObject> devices) {
        JSONObject data = new JSONObject(true);
        data.put("list", new JSONArray(new java.util.ArrayList<>(devices.values())));
        return data;
    }

    private static String plainMac(String mac) {
        return mac.replace(":", "").toUpperCase();
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int code, JSONObject data) throws IOException {
        JSONObject out = new JSONObject(true);
        out.put("code", code);
        out.put("app_code", code);
        if (data != null) {
            out.put("app_data", data);
        }
        CloudHttpsServer.send(exchange, "application/json", out.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
