package com.galdarix.uhome.trace.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.trace.span.NodeType;

import java.util.HashMap;

/**
 * 链路跟踪节点对象.
 *
 */
public class TraceNode {

    /** business name. */
    private String mBusinessName;

    /** protocol. */
    private String mProtocol;

    /** extension map.*/
    private HashMap<String, String> mExtendInfo = new HashMap<String, String>();

    /** trace ID. */
    private String mTraceId;

    /** span ID. */
    private String mSpanId;

    /**
     * Fixed at construction. The factories are the only way to choose CS, CR, SR or SS.
     */
    private NodeType mType;

    /**
     * Wall-clock time, captured when the node object is built rather than when it is added to a
     * trace.
     */
    private long mTimestamp;

    /**
     * This and the SR link are separate fields. A CS node sets at most one of them, depending on
     * the type of the node passed in.
     */
    private TraceNode mRelatedCSNode;

    private TraceNode mRelatedSRNode;

    /**
     * Constructor without related nodes.
     *
     * @param businessName  业务名称.
     * @param protocol      协议内容.
     * @param type          节点类型.
     */
    private TraceNode(String businessName, String protocol, NodeType type) {
        mBusinessName = businessName;
        mProtocol = protocol;
        mType = type;
        mTimestamp = System.currentTimeMillis();
    }

    /**
     * 创建CS节点.
     *
     * @param businessName  业务名称.
     * @param protocol      协议内容.
     * @return 链路节点{@link TraceNode}.
     */
    public static TraceNode createCSNode(String businessName, String protocol) {
        // The public overload never links a previous node. Use createNode with a CS type to link
        // one.
        return TraceNode.createCSNode(businessName, protocol, null);
    }

    /**
     * 创建CR节点.
     *
     * @param businessName  业务名称.
     * @param protocol      协议内容.
     * @param csNode        CS节点.
     * @return 链路节点{@link TraceNode}.
     */
    public static TraceNode createCRNode(String businessName, String protocol, TraceNode csNode) {
        TraceNode traceNode = new TraceNode(businessName, protocol, NodeType.CR);
        traceNode.setRelatedCSNode(csNode);
        return traceNode;
    }

    /**
     * 创建CS节点时，传入上一个节点对象，可自动设置关联的上一个SR或CS节点.
     *
     * @param businessName  业务名称.
     * @param protocol      协议内容.
     * @param node          关联的上一个节点(SR/CS).
     * @return 链路节点{@link TraceNode}.
     */
    private static TraceNode createCSNode(String businessName, String protocol, TraceNode node) {
        TraceNode traceNode = new TraceNode(businessName, protocol, NodeType.CS);
        // A previous node of type CR or SS, or one with no type, is ignored. The new CS node then
        // has no link.
        if (node != null && node.getType() != null) {
            switch (node.getType()) {
                case SR:
                    traceNode.setRelatedSRNode(node);
                    break;
                case CS:
                    traceNode.setRelatedCSNode(node);
                    break;
                default:
                    break;
            }
        }

        return traceNode;
    }

    /**
     * 创建SR节点，并设置关联的CS节点.
     *
     * @param businessName  业务名称.
     * @param protocol      协议内容.
     * @param csNode        关联的CS节点.
     * @return 链路节点{@link TraceNode}.
     */
    private static TraceNode createSRNode(String businessName, String protocol, TraceNode csNode) {
        TraceNode traceNode = new TraceNode(businessName, protocol, NodeType.SR);
        // csNode is stored as given, with no check of its type. A null value leaves the SR node
        // unlinked.
        traceNode.setRelatedCSNode(csNode);
        return traceNode;
    }

    /**
     * Create SS node.
     *
     * @param businessName  业务名称.
     * @param protocol      协议内容.
     * @param srNode        SR节点.
     * @return 链路节点{@link TraceNode}.
     */
    private static TraceNode createSSNode(String businessName, String protocol, TraceNode srNode) {
        TraceNode traceNode = new TraceNode(businessName, protocol, NodeType.SS);
        traceNode.setRelatedSRNode(srNode);
        return traceNode;
    }

    /**
     * 通过节点类型和关联节点创建节点.
     *
     * @param businessName  业务名称.
     * @param protocol      协议字段.
     * @param type          节点类型.
     * @param node          关联节点.
     * @return 链路节点{@link TraceNode}.
     */
    public static TraceNode createNode(String businessName, String protocol, NodeType type, TraceNode node) {
        TraceNode traceNode = null;
        // A null type throws a NullPointerException here, because switch on an enum dereferences
        // it. For SS, node is stored as the related SR node.
        switch (type) {
            case SR:
                traceNode =  createSRNode(businessName, protocol, node);
                break;
            case CS:
                traceNode =  createCSNode(businessName, protocol, node);
                break;
            case CR:
                traceNode =  createCRNode(businessName, protocol, node);
                break;
            case SS:
                traceNode =  createSSNode(businessName, protocol, node);
                break;
            default:
                // Any type not listed above falls back to a CS node.
                traceNode =  createCSNode(businessName, protocol, node);
                break;
        }
        return traceNode;
    }

    /**
     * get business name.
     *
     * @return 业务名称.
     */
    public String getBusinessName() {
        return mBusinessName;
    }

    /**
     * get protocol.
     *
     * @return 协议内容.
     */
    public String getProtocol() {
        return mProtocol;
    }

    /**
     * get trace id.
     *
     * @return Trace ID.
     */
    public String getTraceId() {
        // Returns "" rather than null when no id has been set. getSpanId, by contrast, can return
        // null.
        return mTraceId == null ? "" : mTraceId;
    }

    /**
     * 设置trace ID.
     *
     * @param traceId Trace ID.
     */
    public void setTraceId(String traceId) {
        mTraceId = traceId;
    }

    /**
     * get span id.
     *
     * @return Span ID.
     */
    public String getSpanId() {
        return mSpanId;
    }

    /**
     * 设置span ID.
     *
     * @param spanId Span ID.
     */
    public void setSpanId(String spanId) {
        mSpanId = spanId;
    }

    /**
     * get the extension map.
     *
     * @return extension map.
     */
    public HashMap<String, String> getExtendInfo() {
        // Returns a copy. Changes to the result do not reach the node.
        return new HashMap<String, String>(mExtendInfo);
    }

    /**
     * get type.
     *
     * @return node type.
     */
    public NodeType getType() {
        return mType;
    }

    /**
     * get timestamp.
     *
     * @return timestamp in milliseconds.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * add to extension.
     *
     * @param key   key.
     * @param value value.
     */
    public void add(String key, String value) {
        // Entries with a null key or a null or empty value are logged and dropped, matching
        // DITraceNode.add.
        if (key == null || TextUtils.isEmpty(value)) {
            uSDKLogger.e("TraceNode add error: key = %s, value = %s", key, value);
        } else {
            mExtendInfo.put(key, value);
        }
    }

    /**
     * 设置CS节点.
     *
     * @param csNode {@link TraceNode}
     */
    public void setRelatedCSNode(TraceNode csNode) {
        mRelatedCSNode = csNode;
    }

    /**
     * 获取对应的CS节点.
     *
     * @return {@link TraceNode}
     */
    public TraceNode getRelatedCSNode() {
        return mRelatedCSNode;
    }

    /**
     * get SR node.
     *
     * @return {@link TraceNode}.
     */
    public TraceNode getRelatedSRNode() {
        return mRelatedSRNode;
    }

    /**
     * 设置SR节点.
     *
     * @param srNode {@link TraceNode}
     */
    public void setRelatedSRNode(TraceNode srNode) {
        mRelatedSRNode = srNode;
    }

    /**
     * 重写toString方法.
     *
     * @return string representation
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TraceNode{");
        sb.append("mBusinessName=").append(mBusinessName);
        sb.append(", mProtocol=").append(mProtocol);
        sb.append(", mExtendInfo=").append(mExtendInfo);
        sb.append(", mTraceId=").append(mTraceId);
        sb.append(", mSpanId=").append(mSpanId);
        sb.append(", mType=").append(mType);
        // Only the related node's span id is printed. This avoids recursing through linked nodes
        // when CS and SR nodes refer to each other.
        sb.append(", mRelatedCSNode=").append(mRelatedCSNode == null ? "null" : mRelatedCSNode.getSpanId());
        sb.append(", mRelatedSRNode=").append(mRelatedSRNode == null ? "null" : mRelatedSRNode.getSpanId());
        sb.append('}');
        return sb.toString();
    }
}
