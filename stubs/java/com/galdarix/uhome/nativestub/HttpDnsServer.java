// Stand-in for the HTTP DNS service the SDK asks when safe DNS is on (HttpDnsManager.backupHost,
// queried by NetworkManager.getIpByHost as https://<host>/?ws_domain=NAME&ws_ret_type=json). It
// answers on the stand-in's loopback HTTPS server (LoopbackHttps) by really resolving NAME with this
// machine's resolver (which the JVM hosts file feeds): {"data":{NAME:{"ips":[...],"ttl":600}}}, the
// IPv4 addresses found; a name it cannot resolve gets no entry. No SDK call reaches a stand-in hook
// first, so whoever needs the service calls start().
package com.galdarix.uhome.nativestub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public final class HttpDnsServer {

    /** How long (s) the service tells its clients to keep an answer. */
    private static final int TTL = 600;

    private static boolean started;

    private HttpDnsServer() {
    }

    public static synchronized void start() throws Exception {
        if (!started) {
            LoopbackHttps.get().createContext("/", HttpDnsServer::handle);
            started = true;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String name = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("ws_domain=")) {
                    name = URLDecoder.decode(pair.substring("ws_domain=".length()), StandardCharsets.UTF_8.name());
                }
            }
        }
        int status = 200;
        JSONObject reply = new JSONObject(true);
        if (!"/".equals(exchange.getRequestURI().getPath())) {
            status = 404;
        } else if (name == null || name.isEmpty()) {
            status = 400;
        } else {
            JSONObject data = new JSONObject(true);
            try {
                JSONArray ips = new JSONArray();
                for (InetAddress address : InetAddress.getAllByName(name)) {
                    if (address instanceof Inet4Address) {
                        ips.add(address.getHostAddress());
                    }
                }
                JSONObject entry = new JSONObject(true);
                entry.put("ips", ips);
                entry.put("ttl", TTL);
                data.put(name, entry);
            } catch (UnknownHostException e) {
                // not resolvable: no entry
            }
            reply.put("data", data);
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
