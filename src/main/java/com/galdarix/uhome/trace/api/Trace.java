/*
 * Wraps a TraceImpl behind two static factories, one for a business-id trace and one for a DI
 * trace. Each factory returns null when no TraceImpl can be obtained, so callers must check the
 * result before use. The instance then forwards each node it is given to that TraceImpl and turns
 * the returned ErrorConst into its integer id.
 */
package com.galdarix.uhome.trace.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.trace.span.TraceImpl;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * uSDK链路服务创建以及添加节点功能对外接口.
 *
 */
public class Trace {

    /**
     * Set once by the private constructor, and both factories pass it only a non-null value.
     */
    private TraceImpl mTraceImpl;

    /**
     * Constructor requires TraceImpl object.
     *
     * @param traceImpl created TraceImpl object.
     */
    private Trace(TraceImpl traceImpl) {
        mTraceImpl = traceImpl;
        uSDKLogger.d("createTrace ok");
    }

    /**
     * 创建一个基于接口的链路服务链路对象.
     * 参数businessId不能为空或null.
     *
     * @param businessId 业务id
     * @return 对象, 创建失败时为null.
     */
    public static Trace createTrace(String businessId) {
        uSDKLogger.d("createTrace with %s", businessId);
        // TextUtils.isEmpty rejects both null and "", so either fails here before TraceImpl is
        // consulted.
        if (TextUtils.isEmpty(businessId)) {
            uSDKLogger.e("createTrace error, businessId is null or empty!");
            return null;
        }
        TraceImpl traceImpl = TraceImpl.createForBusiness(businessId);
        // A null from TraceImpl.createForBusiness is logged as tracing not enabled and becomes a
        // null Trace rather than an exception.
        if (traceImpl == null) {
            uSDKLogger.e("createTrace error, trace not enable!");
            return null;
        }
        return new Trace(traceImpl);
    }

    /**
     * 创建一个DITrace链路对象.
     *
     * @return 对象, 创建失败时为null.
     */
    public static Trace createDITrace() {
        uSDKLogger.d("createDITrace");
        TraceImpl traceImpl = TraceImpl.createDi();
        if (traceImpl == null) {
            uSDKLogger.e("createDITrace error, trace not enable!");
            return null;
        }
        return new Trace(traceImpl);
    }

    /**
     * Trace ID.
     *
     * @return Trace ID.
     */
    public String getTraceId() {
        return mTraceImpl.getTraceId();
    }

    /**
     * 通过TraceNode添加一个链路服务链路上的节点.
     *
     * @param traceNode 业务侧的链路跟踪节点
     * @return 参考{@link ErrorConst}枚举值.
     */
    public int addTraceNode(TraceNode traceNode) {
        if (mTraceImpl == null) {
            uSDKLogger.e("addSendRequestTraceNode error, TraceImpl is null!");
            return ErrorConst.ERR_USDK_TRACE_IS_NOT_STARTED.getErrorId();
        } else {
            // The node is forwarded unchanged, and the int returned is the id of whatever
            // ErrorConst TraceImpl.addNode reports.
            return mTraceImpl.addNode(traceNode).getErrorId();
        }
    }

    /**
     * 使用DITraceNode添加一个DITraceService链路节点.
     *
     * @param node DITrace节点对象
     * @return 参考{@link ErrorConst}枚举值.
     */
    public int addDITraceNode(DITraceNode node) {
        if (mTraceImpl == null) {
            uSDKLogger.e("addDITraceNode error, TraceImpl is null!");
            return ErrorConst.ERR_USDK_TRACE_IS_NOT_STARTED.getErrorId();
        } else {
            // Passes null as the trace id, which leaves the choice to TraceImpl.addDiNode, unlike
            // the overload below that forwards a caller-supplied id.
            return mTraceImpl.addDiNode(null, node).getErrorId();
        }
    }

    /**
     * 使用DITraceNode添加一个DITraceService链路节点.
     *
     * @param traceId 自定义trace id.
     * @param node DITrace节点对象
     * @return 参考{@link ErrorConst}枚举值.
     */
    public int addDITraceNode(String traceId, DITraceNode node) {
        if (mTraceImpl == null) {
            uSDKLogger.e("addDITraceNode error, TraceImpl is null!");
            return ErrorConst.ERR_USDK_TRACE_IS_NOT_STARTED.getErrorId();
        } else {
            return mTraceImpl.addDiNode(traceId, node).getErrorId();
        }
    }
}
