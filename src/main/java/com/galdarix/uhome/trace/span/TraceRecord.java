/*
 * Flattens one DI trace node into the string map sent through TraceManager.addDiNode. The emitting
 * system is parsed from the node's "sys" extend entry, and it decides which fields are added. APP
 * and USDK records carry timestamp, app id, version and token, while MODULE records carry span.
 * App id and token are fetched from ServiceConfig when they are read while still empty.
 */
package com.galdarix.uhome.trace.span;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.HashMap;

public class TraceRecord {

    /**
     * Step value written into every DI record.
     */
    private static final String diStep = "DI";

    private String traceId;
    private String appId;
    private String token;
    private TraceSystem system;
    private long timestamp;
    private long span;
    private DITraceNode node;

    /**
     * The record's creation time, not any time in the node, becomes "ts". An absent or unknown
     * "sys" entry parses to APP.
     */
    TraceRecord(String traceId, DITraceNode node) {
        setTraceId(traceId);
        setNode(node);
        setSystem(TraceSystem.parse(node.getExtendInfo().get("sys")));
        setTimestamp(System.currentTimeMillis());
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Re-reads ServiceConfig on each call for as long as the cached value stays empty.
     */
    public String getAppId() {
        if (TextUtils.isEmpty(appId)) {
            setAppId(ServiceConfig.getInstance().getAppId());
        }
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            setToken(ServiceConfig.getInstance().getToken());
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public TraceSystem getSystem() {
        return system;
    }

    public void setSystem(TraceSystem system) {
        this.system = system;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getSpan() {
        return span;
    }

    public void setSpan(long span) {
        this.span = span;
    }

    public DITraceNode getNode() {
        return node;
    }

    public void setNode(DITraceNode node) {
        this.node = node;
    }

    /**
     * Extend info is merged last, so its entries overwrite fixed keys. For example, an extend
     * "sys" of "foo" is parsed as APP when the record is built, but the map ends up with "foo".
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();
        putItem(map, getTraceId(), "uTraceId");
        putItem(map, diStep, "step");
        putItem(map, node.getBusinessId(), "bId");
        TraceSystem sys = getSystem();
        if (sys == null) {
            sys = TraceSystem.APP;
        }
        putItem(map, sys.name(), "sys");
        // Every enum value is covered, and sys cannot be null here because of the APP fallback
        // above.
        switch (sys) {
            case APP:
            case USDK:
                putItem(map, String.valueOf(getTimestamp()), "ts");
                putItem(map, getAppId(), "aId");
                putItem(map, node.getVersion(), "ver");
                putItem(map, getToken(), "tk");
                break;
            case MODULE:
                putItem(map, String.valueOf(getSpan()), "span");
                break;
        }
        putItem(map, node.getCode(), "code");
        putItem(map, node.getDeviceId(), "dId");
        putItem(map, node.getBusinessName(), "bName");
        map.putAll(node.getExtendInfo());
        return map;
    }

    /**
     * A null value is logged and skipped, so the key is left out of the map; SpanRecord instead
     * writes an empty string.
     */
    private void putItem(HashMap<String, String> map, String item, String itemProtocol) {
        if (item == null) {
            uSDKLogger.e("putItem2map Error, %s is null", itemProtocol);
        } else {
            map.put(itemProtocol, item);
        }
    }
}
