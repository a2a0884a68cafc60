// Stand-in for the cloud's HTTPS device service (uws), part of the all-in-one stand-in: a small
// HTTPS server on loopback port 443 that binds and unbinds devices in NativeCore's simulated cloud,
// which then pushes device_bind_notify / device_unbind_notify as the cloud would. The build makes
// its certificate (-Dallinone.keystore) and a trust store with keytool, and a JVM hosts file maps
// the service's host name to 127.0.0.1 (surefire's argLine).
package com.galdarix.uhome.nativestub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class CloudHttpsServer {

    private static final Pattern UNBIND = Pattern.compile("/uds/v1/protected/([^/]+)/unbindDevice");

    private final NativeCore core;

    CloudHttpsServer(NativeCore core) {
        this.core = core;
    }

    void start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("allinone.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/uds/v1/protected/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String token = exchange.getRequestHeaders().getFirst("accessToken");
        String path = exchange.getRequestURI().getPath();
        JSONObject body;
        try (InputStream in = exchange.getRequestBody()) {
            body = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(true);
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
        } else {
            reply.put("retCode", "G00404");
            reply.put("retInfo", "no such service");
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
