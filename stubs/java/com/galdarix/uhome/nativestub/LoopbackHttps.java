// Part of the all-in-one stand-in: the one HTTPS server on loopback port 443 that the stand-in's web
// services share, each under its own path (the cloud's device service, CloudHttpsServer, and the HTTP
// DNS service, HttpDnsServer). Its certificate is the one the build makes with keytool
// (-Dallinone.keystore); a JVM hosts file maps the services' host names to 127.0.0.1 (surefire's argLine).
package com.galdarix.uhome.nativestub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class LoopbackHttps {

    private static HttpsServer server;

    private LoopbackHttps() {
    }

    /** The running server, started on first use. */
    static synchronized HttpsServer get() throws Exception {
        if (server == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("allinone.keystore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.start();
            server = s;
        }
        return server;
    }
}
