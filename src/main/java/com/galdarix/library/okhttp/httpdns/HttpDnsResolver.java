/*
 * Implements OkHttp's Dns lookup. It serves cached IPs first, then queries HttpDnsManager if
 * HttpDns is enabled, and falls back to the system resolver, whose results are cached too. IPv4
 * literals skip all of this and are converted directly.
 */
package com.galdarix.library.okhttp.httpdns;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AutoExpirationMap;
import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HttpDnsResolver implements Dns {

    private static final Dns systemDns = Dns.SYSTEM;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        uSDKLogger.d("https dns lookup url:" + hostname);
        List<InetAddress> inetAddressList = null;

        // An empty or null hostname skips every branch, and null is returned.
        if (!TextUtils.isEmpty(hostname)) {
            inetAddressList = new ArrayList<>();
            if (isIpAddress(hostname)) {
                // For an IP literal, getAllByName just parses the text, so no lookup and no
                // caching takes place.
                inetAddressList.addAll(Arrays.asList(InetAddress.getAllByName(hostname)));
            } else if (!HttpDnsManager.getInstance().getEnabled().get()) {
                //httpdns disable
                LocalIpInfo localIpInfo = getLocalIpInfo(hostname);
                if (HttpDnsManager.getInstance().hasIps(localIpInfo)) {
                    inetAddressList = toInetAddresses(localIpInfo.getIpList());
                    uSDKLogger.d("https dns from cache return:" + inetAddressList);
                } else {
                    // A failed system lookup throws UnknownHostException out of this method.
                    // Nothing is cached in that case.
                    inetAddressList = systemDns.lookup(hostname);
                    uSDKLogger.d("https dns disable url:" + hostname + " so with system lookup result:" + inetAddressList);
                    if (inetAddressList != null && inetAddressList.size() > 0) {
                        HttpDnsManager.getInstance().cacheAddresses(hostname, inetAddressList);
                    } else {
                        // An empty system result is turned into null rather than an empty list,
                        // and nothing is cached.
                        inetAddressList = null;
                    }
                }
            } else {
                //httpdns enable
                LocalIpInfo localIpInfo = getLocalIpInfo(hostname);
                if (HttpDnsManager.getInstance().hasIps(localIpInfo)) {
                    inetAddressList = toInetAddresses(localIpInfo.getIpList());
                    uSDKLogger.d("https dns from cache return:" + inetAddressList);
                } else {
                    // Blocks while the HTTP DNS query runs. On success the entry is read back from
                    // the cache that queryHost just filled.
                    if (HttpDnsManager.getInstance().queryHost(hostname)) {
                        localIpInfo = getLocalIpInfo(hostname);
                        if (HttpDnsManager.getInstance().hasIps(localIpInfo)) {
                            inetAddressList = toInetAddresses(localIpInfo.getIpList());
                            uSDKLogger.d("https dns direct return:" + inetAddressList);
                            return inetAddressList;
                        }
                    }

                    // Reached when the query returned no IPs or the cached entry came back empty.
                    uSDKLogger.d("https dns fail! so with system dns lookup");
                    inetAddressList = systemDns.lookup(hostname);
                    uSDKLogger.d("https dns enable url:" + hostname + " so with system lookup result:" + inetAddressList);
                    if (inetAddressList != null && inetAddressList.size() > 0) {
                        HttpDnsManager.getInstance().cacheAddresses(hostname, inetAddressList);
                    } else {
                        inetAddressList = null;
                    }
                }
            }
        }

        return inetAddressList;
    }

    private List<InetAddress> toInetAddresses(List<String> ips) throws UnknownHostException {
        List<InetAddress> inetAddressList = new ArrayList<>();
        for (String ip : ips) {
            // Each cached entry is an IP literal, so getAllByName parses it without a network
            // lookup.
            inetAddressList.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
        }
        // An empty input yields null, matching how lookup reports "no addresses".
        if (inetAddressList.size() <= 0) {
            return null;
        }
        return inetAddressList;
    }

    private LocalIpInfo getLocalIpInfo(String hostname) {
        AutoExpirationMap<String, LocalIpInfo> cache = HttpDnsManager.getInstance().getCache();
        return cache.get(hostname);
    }

    private boolean isIpAddress(String strIp) {
        // dotted-decimal IPv4 address
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        if (strIp.length() >= 7 && strIp.length() <= 15) {
            return strIp.matches(rexp);
        }
        return false;
    }

}
