/*
 * Resolves host names through an HTTP DNS service and keeps the results in an expiring cache that
 * HttpDnsResolver reads through getCache and getEnabled. queryHost asks the service synchronously
 * through a dedicated NetworkManager, caches any IPs returned for their TTL, and reports whether
 * any were found. cacheAddresses stores system DNS results for a fixed 300 seconds. A single
 * instance exists, and toggling the enabled flag empties the cache.
 */
package com.galdarix.library.okhttp.httpdns;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AutoExpirationMap;
import okhttp3.Response;
import com.galdarix.library.okhttp.api.NetworkManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsManager {
    public static String primaryHost = "httpdns.wangsucloud.com";
    public static String backupHost = "edge.wshttpdns.com";

    /**
     * HttpDns is off for this client, so the lookup of the DNS service host itself uses the system
     * resolver rather than re-entering HttpDnsResolver.
     */
    private NetworkManager client = NetworkManager.getNewClient(5, TimeUnit.SECONDS, false);
    private AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Entries are stored with a per-entry timeout in milliseconds. The two overrides only log when
     * an entry times out or nears its timeout.
     */
    private AutoExpirationMap<String, LocalIpInfo> cache = new AutoExpirationMap<String, LocalIpInfo>() {

        @Override
        public void onExpired(String key, LocalIpInfo value) {
            uSDKLogger.d("HttpDns onTimeout <%s>", key);
        }

        @Override
        public void onWarn(String key, LocalIpInfo value) {
            uSDKLogger.d("HttpDns warnTimeout <%s>", key);
        }
    };

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation guarantees a single instance across threads.
     */
    private static class Holder {
        private static HttpDnsManager instance = new HttpDnsManager();
    }

    public static HttpDnsManager getInstance() {
        return Holder.instance;
    }

    public void setEnabled(boolean enabledHttpDns) {
        // The cache is cleared only on an actual change of state. Entries resolved under the old
        // mode are then not served under the new one.
        if (enabled.get() != enabledHttpDns) {
            cache.clear();
            enabled.set(enabledHttpDns);
        }
    }

    private HttpDnsManager() {

    }

    public boolean queryHost(String host) {
        Response response;
        List<String> ipList = new ArrayList<>();
        int ttl = 0;
        try {
            response = client.getIpByHost(host);
            if (response == null) return false;
            if (response.isSuccessful()) {
                uSDKLogger.d("HttpDns response <%s>", response.toString());
                String body = response.body().string();
                uSDKLogger.d("HttpDns response body <%s>", body);
                JSONObject jsonObject = new JSONObject(body);
                JSONArray ips = jsonObject.getJSONObject("data").getJSONObject(host).optJSONArray("ips");
                ttl = jsonObject.getJSONObject("data").getJSONObject(host).optInt("ttl");
                // A missing, zero or negative ttl falls back to 300 seconds.
                if (ttl <= 0) {
                    ttl = 300;
                }
                for (int i = 0; i < ips.length(); i++) {
                    ipList.add(ips.optString(i));
                }
            }
            response.close();
        } catch (IOException e) {
            uSDKLogger.e("HttpDns exception<%s>", e.toString());
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // the result only depends on the ips collected so far; any other error is swallowed
            if (ipList.size() > 0) {
                // Only a non-empty IP list is cached.
                cacheIps(host, ipList, ttl);
                return true;
            }
            return false;
        }
    }

    public LocalIpInfo cacheIps(String hostname, List<String> ipList, int ttl) {
        LocalIpInfo localIpInfo = new LocalIpInfo();
        localIpInfo.setIpList(ipList);
        localIpInfo.setTtl(ttl);
        // ttl is in seconds and the map takes milliseconds, so 300 becomes 300000.
        cache.putWithTimeout(hostname, localIpInfo, localIpInfo.ttl * 1000);
        return localIpInfo;
    }


    public void cacheAddresses(String hostname, List<InetAddress> addresses) {
        LocalIpInfo localIpInfo = new LocalIpInfo();
        List<String> ipList = new ArrayList<>();
        for (InetAddress address : addresses) {
            ipList.add(address.getHostAddress());
        }
        localIpInfo.setIpList(ipList);
        // System-resolved addresses have no TTL here, so they get the same 300-second default as
        // HttpDns replies without one.
        localIpInfo.setTtl(300);
        cache.putWithTimeout(hostname, localIpInfo, localIpInfo.ttl * 1000);
    }

    /**
     * True only for a non-null entry holding at least one IP.
     */
    public boolean hasIps(LocalIpInfo localIpInfo) {
        if (localIpInfo != null) {
            List<String> ips = localIpInfo.getIpList();
            if (ips != null && ips.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public AutoExpirationMap<String, LocalIpInfo> getCache() {
        return cache;
    }

    public AtomicBoolean getEnabled() {
        return enabled;
    }
}
