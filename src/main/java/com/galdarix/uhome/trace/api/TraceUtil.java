/*
 * Records a method call as one DI trace node under the fun business id and tags whether the
 * caller's class carries the Async annotation. It skips the record entirely when that annotation's
 * isAsync is true.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.trace.span.TraceSystem;
import com.galdarix.uhome.usdk.base.api.VersionInfo;
import com.galdarix.uhome.usdk.base.callback.Async;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.HashMap;
import java.util.Map;

public class TraceUtil {
    public static void trace(String methodName, Object obj) {
        trace(methodName, "", obj);
    }

    /**
     * True whenever the class has the Async annotation, whatever its isAsync value, and false for
     * null.
     */
    public static boolean isSelfCaller(Object obj) {
        return (obj != null) && (obj.getClass().getAnnotation(Async.class) != null);
    }

    public static void trace(String methodName, String deviceId, Object obj) {
        uSDKLogger.d("method <%s> deviceid <%s> is self caller <%s>",
                methodName == null ? "" : methodName,
                deviceId == null ? "" : deviceId,
                isSelfCaller(obj));

        // callers whose annotation is flagged async are not traced here
        if ((obj != null) && obj.getClass().getAnnotation(Async.class) != null) {
            // Only the isAsync flag decides skipping, so a class annotated with isAsync false is
            // still traced.
            if (((Async) obj.getClass().getAnnotation(Async.class)).isAsync()) {
                return;
            }
        }

        Trace trace = Trace.createDITrace();
        if (trace != null) {
            DITraceNode node = new DITraceNode(TraceProtocolConst.PRO_BUSINESS_ID_FUN, methodName, deviceId,
                    "00000", VersionInfo.getInstance().getTypeVersion());
            Map<String, Integer> map = new HashMap<String, Integer>(1);
            // For example, an Async-annotated class with isAsync false reaches here with user set
            // to 1, and an unannotated class gets 0.
            map.put("user", isSelfCaller(obj) ? 1 : 0);
            node.add(TraceProtocolConst.PRO_IPM, JsonHelper.serialize(map));
            // add drops empty values, so a null or empty token is logged and left out of the node.
            node.add(TraceProtocolConst.PRO_TOKEN, ServiceConfig.getInstance().getToken());
            node.add(TraceProtocolConst.PRO_SYSTEM, TraceSystem.USDK.name());
            trace.addDITraceNode(node);
        }
    }
}
