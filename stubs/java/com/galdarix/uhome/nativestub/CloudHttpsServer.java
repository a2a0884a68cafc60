// Stand-in for the cloud's HTTPS services, part of the all-in-one stand-in. On the stand-in's loopback
// port 443 (LoopbackHttps) it serves the device service (uws), which binds and unbinds devices in
// NativeCore's simulated cloud, which then pushes device_bind_notify / device_unbind_notify as the
// cloud would, its firmware check, device token and link quality services (NativeCore.cloudApi), and
// the HiWifi router's local API and its maker's bind service (HiWifiRouter); on
// loopback port 6503, with the same certificate, the account service (AccountCloud). A JVM hosts file
// maps the services' host names to 127.0.0.1 (surefire's argLine). NativeCore starts them with the
// cloud session; flows that reach them without one call up() first.
package com.galdarix.uhome.nativestub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudHttpsServer {

    private static final Pattern UNBIND = Pattern.compile("/uds/v1/protected/([^/]+)/unbindDevice");

    private static boolean up;

    private final NativeCore core;

    CloudHttpsServer(NativeCore core) {
        this.core = core;
    }

    /** Brings the servers up once, for the flows that reach them without a cloud session. */
    public static void up() throws Exception {
        new CloudHttpsServer(NativeCore.get()).start();
    }

    void start() throws Exception {
        synchronized (CloudHttpsServer.class) {
            if (up) {
                return;
            }
            HttpsServer server = LoopbackHttps.get();
            server.createContext("/uds/v1/protected/", this::handle);
            server.createContext("/ota/v1/protected/", this::handle);
            new HiWifiRouter(core.settings().getJSONObject("hiwifi")).serve(server);
            HttpsServer account = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 6503), 0);
            account.setHttpsConfigurator(server.getHttpsConfigurator());
            new AccountCloud(core, core.settings().getJSONObject("accounts")).serve(account);
            account.start();
            up = true;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("accessToken");
        String path = exchange.getRequestURI().getPath();
        JSONObject body = readJson(exchange);
        JSONObject reply = new JSONObject(true);
        JSONObject answer;
        Matcher unbind = UNBIND.matcher(path);
        if (!core.isKnownToken(token)) {
            reply.put("retCode", "B00001");
            reply.put("retInfo", "invalid token");
        } else if ("/uds/v1/protected/bindDevice".equals(path)) {
            String devId = body == null ? null : body.getString("deviceId");
            boolean keyOk = devId != null && NativeCore.bindKey(devId, token).equals(body.getString("data"));
            if (keyOk && core.bind(devId, token)) {
                reply.put("retCode", "00000");
                reply.put("retInfo", "success");
            } else {
                reply.put("retCode", "G20201");
                reply.put("retInfo", "unknown device or wrong device key");
            }
        } else if (unbind.matches()) {
            boolean ok = core.unbind(unbind.group(1), token);
            reply.put("retCode", ok ? "00000" : "G20202");
            reply.put("retInfo", ok ? "success" : "device not bound to this user");
        } else if ((answer = core.cloudApi(path, body, token)) != null) {
            reply = answer;
        } else {
            reply.put("retCode", "G00404");
            reply.put("retInfo", "no such service");
        }
        send(exchange, "application/json", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject readJson(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
