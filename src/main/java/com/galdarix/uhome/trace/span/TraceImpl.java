/*
 * Tracks one trace per business flow. A TraceImpl owns a generated trace id and remembers the last
 * APP CS, USDK CS and USDK SR nodes, so each new node can be linked and given a span id. addNode
 * checks state, then buildNodeMap stamps the node, builds a SpanRecord and updates the remembered
 * nodes. The map then goes to TraceManager.sendNode under a protocol looked up from the business
 * id. DI traces, created by createDi with no business id and no registration, go through addDiNode
 * as TraceRecord maps instead.
 */
package com.galdarix.uhome.trace.span;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.util.TraceIdGenerator;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

import java.util.HashMap;
import java.util.Map;

public class TraceImpl {

    /**
     * Maps a business id to the protocol passed to sendNode, with "common" sharing "bind". Any
     * other business id, including the null set by createDi, looks up null.
     */
    private static Map<String, String> protocolMap = new HashMap<String, String>(4);

    static {
        protocolMap.put("bind", "bind");
        protocolMap.put("common", "bind");

        protocolMap.put("dns", "dns");
        protocolMap.put("net", "net");
    }

    private String traceId;
    private String businessId;

    private TraceNode lastAppCs;

    private TraceNode lastSdkCs;

    private TraceNode lastSdkSr;

    /**
     * Each instance gets a fresh trace id when it is constructed, so getTraceId is non-empty
     * unless the generator returns an empty string.
     */
    private TraceImpl() {
        String traceId = TraceIdGenerator.generate();
        setTraceId(traceId);
    }

    /**
     * Returns null, after logging, when tracing is disabled or the business id is null or empty.
     * Otherwise it registers the new instance so TraceManager.getTraceImpl can find it, replacing
     * any earlier trace for the same id.
     */
    public static TraceImpl createForBusiness(String businessId) {
        TraceImpl traceImpl = null;
        if (!TraceManager.getInstance().isEnabled()) {
            uSDKLogger.e("createTraceImpl error: trace not enable");
        } else if (TextUtils.isEmpty(businessId)) {
            uSDKLogger.e("createTraceImpl error, businessId is null or empty!");
        } else {
            traceImpl = new TraceImpl();
            traceImpl.setBusinessId(businessId);
            TraceManager.getInstance().register(businessId, traceImpl);
        }

        return traceImpl;
    }

    /**
     * DI traces are not registered with TraceManager, so only the returned reference reaches them.
     */
    public static TraceImpl createDi() {
        TraceImpl traceImpl = null;
        if (!TraceManager.getInstance().isEnabled()) {
            uSDKLogger.e("createDITraceImpl error: trace not enable");
        } else {
            traceImpl = new TraceImpl();
            traceImpl.setBusinessId(null);
        }

        return traceImpl;
    }


    public String getTraceId() {
        return traceId;
    }

    private void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    private String getBusinessId() {
        return businessId;
    }

    private void setBusinessId(String rootBusinessId) {
        this.businessId = rootBusinessId;
    }

    public ErrorConst addNode(TraceNode node) {
        return addNode(node, TraceSystem.APP);
    }

    /**
     * Checks run in order: tracing disabled, null node, empty trace id. Only after all three pass
     * is the node mapped and sent, so a rejected node never changes the remembered CS/SR nodes.
     */
    public ErrorConst addNode(TraceNode node, TraceSystem sys) {
        uSDKLogger.d("addTraceNode node: %s, sys: %s", node, sys);
        ErrorConst ec;
        if (!TraceManager.getInstance().isEnabled()) {
            uSDKLogger.e("addTraceNode error: trace not enable");
            ec = ErrorConst.ERR_MODULE_UNSTARTED;
        } else if (node == null) {
            uSDKLogger.e("addTraceNode error: node is null");
            ec = ErrorConst.ERR_USDK_INVALID_PARAM;
        } else if (TextUtils.isEmpty(getTraceId())) {
            uSDKLogger.e("addTraceNode error: traceId is empty!");
            ec = ErrorConst.ERR_USDK_TRACE_IS_NOT_STARTED;
        } else {
            ec = TraceManager.getInstance().sendNode(protocolMap.get(businessId), buildNodeMap(node, sys));
        }
        return ec;
    }

    /**
     * A non-empty customTraceId replaces this trace's own id, and only when it is empty must the
     * own trace id be present. TraceManager.addDiNode then also checks its node-enabled flag
     * before sending.
     */
    public ErrorConst addDiNode(String customTraceId, DITraceNode node) {
        uSDKLogger.d("addDITraceNode node: %s", node);
        ErrorConst ec;
        if (!TraceManager.getInstance().isEnabled()) {
            uSDKLogger.e("addDITraceNode error: trace not enable");
            ec = ErrorConst.ERR_MODULE_UNSTARTED;
        } else if (node == null) {
            uSDKLogger.e("addDITraceNode error: node is null");
            ec = ErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            TraceRecord record;
            // support app custom trace-id
            if (TextUtils.isEmpty(customTraceId)) {
                if (TextUtils.isEmpty(getTraceId())) {
                    uSDKLogger.e("addDITraceNode error: traceId is empty!");
                    ec = ErrorConst.ERR_USDK_TRACE_IS_NOT_STARTED;
                    return ec;
                } else {
                    record = new TraceRecord(getTraceId(), node);
                }
            } else {
                uSDKLogger.e("customTraceId = %s", customTraceId);
                record = new TraceRecord(customTraceId, node);
            }
            ec = TraceManager.getInstance().addDiNode(record.toMap());
        }
        return ec;
    }

    /**
     * Synchronized because it reads and replaces the last-node fields. Order matters: the CS link
     * and trace id are set first, the span id and duration are computed against the previous last
     * nodes, and only afterwards does this node become a last node. For example, a second APP CS
     * following one with span id 0.1 and no USDK SR gets 0.2.
     */
    private synchronized HashMap<String, String> buildNodeMap(TraceNode node, TraceSystem sys) {
        if (null != node) {
            if ( TraceSystem.APP == sys && NodeType.CS == node.getType() && null != lastAppCs ){
                node.setRelatedCSNode(lastAppCs);
            }
            node.setTraceId(getTraceId());
        }

        SpanRecord spanRecord = new SpanRecord(node, getBusinessId(), sys);
        spanRecord.updateDuration(sys, lastAppCs, lastSdkCs, lastSdkSr);

        if (null != node) {
            node.setSpanId(spanRecord.getSpanId());
            NodeType type = node.getType();
            // Only APP CS nodes and USDK SR and CS nodes are remembered; CR and SS nodes only read
            // the stored ones.
            if (TraceSystem.APP == sys) {
                if (NodeType.CS == type) {
                    lastAppCs = node;
                }
            } else if (TraceSystem.USDK == sys) {
                if (NodeType.SR == type) {
                    lastSdkSr = node;
                } else if (NodeType.CS == type) {
                    lastSdkCs = node;
                }
            }
        }

        return spanRecord.toMap();
    }
}
