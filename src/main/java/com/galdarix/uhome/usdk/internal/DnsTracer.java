/*
 * Resolves each hostname listed in the hostname string-array resource and hands the hostname-to-IP
 * map to the trace manager as a DNS node. It is a process-wide singleton created lazily through
 * the holder class. An atomic flag, on by default, gates the work so it can be toggled from any
 * thread.
 */
package com.galdarix.uhome.usdk.internal;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.trace.span.TraceManager;
import com.galdarix.uhome.usdk.api.R;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DNS 解析追踪
 */
public class DnsTracer {

    private AtomicBoolean enabled = new AtomicBoolean(true);

    private static class Holder {

        private static DnsTracer INSTANCE = new DnsTracer();
    }

    private DnsTracer() {

    }

    public static DnsTracer getInstance() {
        return Holder.INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    public void traceDns() {
        uSDKLogger.d("DNSTrace enable = %s", enabled);
        if (enabled.get()) {
            uSDKLogger.d("parseDNS-->");
            // Requires ServiceConfig to already hold a context; each name is resolved on the
            // calling thread, one after another, before the map is handed over.
            String[] hostArray = ServiceConfig.getInstance().getContext().getResources().getStringArray
                    (R.array.hostname);
            HashMap<String, String> dnsMap = new HashMap<>();
            for (String hostname : hostArray) {
                String ip = NetworkUtils.resolveIpByName(hostname);
                dnsMap.put(hostname, ip);
            }

            TraceManager.getInstance().addDnsNode(dnsMap);
        }
    }
}
