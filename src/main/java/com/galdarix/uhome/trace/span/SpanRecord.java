/*
 * Builds the key-value record sent for one trace node. It holds the node, its business id and the
 * emitting system, and asks TraceManager to assign a dotted span id. It then computes the time
 * since the matching earlier node and flattens everything into a string map. TraceImpl creates one
 * per node and calls updateDuration before toMap, because toMap reads the span id and duration
 * that updateDuration sets.
 */
package com.galdarix.uhome.trace.span;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.HashMap;

public class SpanRecord {
    private String spanId;
    private TraceSystem system;
    /**
     * Difference between this node's timestamp and its predecessor's. It stays 0 when no
     * predecessor applies, and toMap then leaves out the "span" key.
     */
    private long span;

    private TraceNode traceNode;
    private String rootBusinessId;

    SpanRecord(TraceNode traceNode, String rootBusinessId, TraceSystem sys) {
        setTraceNode(traceNode);
        setRootBusinessId(rootBusinessId);
        setSystem(sys);
    }

    private String getRootBusinessId() {
        return rootBusinessId;
    }

    private void setRootBusinessId(String businessId) {
        this.rootBusinessId = businessId;
    }

    String getSpanId() {
        return spanId;
    }

    void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    public TraceSystem getSystem() {
        return system;
    }

    protected void setSystem(TraceSystem system) {
        this.system = system;
    }

    private String getAppId() {
        return ServiceConfig.getInstance().getAppId();
    }

    private long getSpan() {
        return span;
    }

    private void setSpan(long span) {
        this.span = span;
    }

    TraceNode getTraceNode() {
        return traceNode;
    }

    private void setTraceNode(TraceNode traceNode) {
        this.traceNode = traceNode;
    }

    /**
     * Span id generation runs first and is handed to TraceManager, which reads the node's type and
     * related nodes. Then a CR node measures from the last CS of the same system (APP or USDK),
     * and an SS node measures from the last USDK SR. For example, a CR at 1500 after a CS at 1200
     * gives span 300. Any other type leaves span at 0, and the method returns RET_USDK_OK once
     * both steps finish.
     */
    public ErrorConst updateDuration(TraceSystem sys, TraceNode lastAppCSNode, TraceNode lastSDKCSNode, TraceNode lastSDKSRNode) {
        TraceManager.getInstance().genSpanId(this, sys, lastAppCSNode, lastSDKCSNode, lastSDKSRNode);

        if (getTraceNode() != null) {
            long now = getTraceNode().getTimestamp();
            switch (getTraceNode().getType()) {
                case CR:
                    if (TraceSystem.APP == sys && null != lastAppCSNode) {
                        setSpan(now - lastAppCSNode.getTimestamp());
                    }else if (TraceSystem.USDK == sys && null != lastSDKCSNode) {
                        setSpan(now - lastSDKCSNode.getTimestamp());
                    }
                    break;

                case SS:
                    if (TraceSystem.USDK == sys && null != lastSDKSRNode) {
                        setSpan(now - lastSDKSRNode.getTimestamp());
                    }
                    break;

                default:
                    break;
            }
        }

        return ErrorConst.RET_USDK_OK;
    }

    /**
     * The id, business, app, system and node keys are written through putItem. tk is added only
     * when non-empty and span only when positive. The node's extend info is merged last, so its
     * entries overwrite any fixed key with the same name.
     */
    HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();
        putItem(map, getSpanId(), "uSpanId");
        putItem(map, getRootBusinessId(), "bId");
        putItem(map, getAppId(), "aId");
        String tk = ServiceConfig.getInstance().getToken();
        if (!TextUtils.isEmpty(tk)) {
            putItem(map, tk, "tk");
        }

        if (getSpan() > 0) {
            putItem(map, String.valueOf(getSpan()), "span");
        }

        TraceSystem sys = getSystem();
        if (sys == null) {
            uSDKLogger.d("getTraceMap Error, sys is null");
        } else {
            putItem(map, sys.name(), "sys");
        }

        TraceNode traceNode = getTraceNode();
        if (traceNode == null) {
            uSDKLogger.d("getTraceMap Error, traceNode is null");
        } else {
            putItem(map, traceNode.getTraceId(), "uTraceId");
            putItem(map, traceNode.getType().name(), "step");
            putItem(map, String.valueOf(traceNode.getTimestamp()), "ts");
            putItem(map, traceNode.getBusinessName(), "bName");
            putItem(map, traceNode.getProtocol(), "prot");
            map.putAll(traceNode.getExtendInfo());
        }
        return map;
    }

    /**
     * A null value is logged and stored as an empty string, so the key is still present in the
     * map; TraceRecord.putItem instead leaves the key out.
     */
    private void putItem(HashMap<String, String> map, String item, String itemProtocol) {
        if (item == null) {
            uSDKLogger.e("putItem2map Error, %s is null", itemProtocol);
            map.put(itemProtocol, "");
        } else {
            map.put(itemProtocol, item);
        }
    }
}
