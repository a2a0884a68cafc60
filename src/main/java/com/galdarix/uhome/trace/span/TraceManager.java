/*
 * Process-wide singleton that holds the trace switches, the registry of business traces, the span
 * id rules and the final dispatch of trace maps. SpanRecord calls genSpanId to derive dotted ids
 * from earlier nodes. The add and send methods log a copy of the map with the token masked. They
 * then hand the map to MobEventSender under a protocol name ("dns", "net", "op" or the caller's),
 * and turn its boolean result into RET_USDK_OK or ERR_INTERNAL.
 */
package com.galdarix.uhome.trace.span;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.mobevent.MobEventSender;
import com.galdarix.uhome.trace.util.TraceIdGenerator;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.VersionInfo;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraceManager {
    /**
     * Plain HashMap keyed by business id, with no synchronization; register replaces any earlier
     * trace for the same id.
     */
    private HashMap<String, TraceImpl> traceImpls;
    /**
     * Both switches start true. enabled is checked by trace creation, addNode and sendNode, while
     * nodeEnabled is checked only by addDiNode.
     */
    private AtomicBoolean enabled;
    private AtomicBoolean nodeEnabled;

    private TraceManager() {
        traceImpls = new HashMap<>();
        enabled = new AtomicBoolean(true);
        nodeEnabled = new AtomicBoolean(true);
    }

    public static TraceManager getInstance() {
        return Holder.instance;
    }

    public void register(String businessId, TraceImpl traceImpl) {
        traceImpls.put(businessId, traceImpl);
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public void setEnabled(boolean enable) {
        enabled.set(enable);
    }

    public boolean isNodeEnabled() { return nodeEnabled.get(); }

    public void setNodeEnabled(boolean enable) { nodeEnabled.set(enable); }

    /**
     * Returns null, after logging, when no trace was registered under this business id.
     */
    public TraceImpl getTraceImpl(String businessId) {
        TraceImpl traceImpl = traceImpls.get(businessId);
        if (null == traceImpl) {
            uSDKLogger.e("no TraceImpl found in traceImplHashMap, App must call Trace.createTrace(businessId) first !!!");
        }
        return traceImpl;
    }

    /**
     * Chooses the rule set by emitting system. A MODULE record gets no span id, which
     * SpanRecord.toMap then writes as an empty "uSpanId".
     */
    void genSpanId(SpanRecord record, TraceSystem sys, TraceNode lastAppCSNode, TraceNode lastSDKCSNode, TraceNode lastSDKSRNode) {
        switch (sys) {
            case APP:
                genAppSpanId(record, lastAppCSNode, lastSDKSRNode);
                break;

            case USDK:
                genSdkSpanId(record, lastSDKCSNode, lastSDKSRNode);
                break;

            default:
                break;
        }
    }

    /**
     * Span ids are dotted counters, and incrementing replaces the last segment with its value plus
     * one, so "0.3.2" becomes "0.3.3". An APP CS starts at "0.1" when there are no earlier nodes.
     * With one of the last APP CS and last USDK SR it follows that one, and with both it follows
     * the larger. An APP CR reuses its related CS node's id.
     */
    private synchronized void genAppSpanId(SpanRecord record, TraceNode lastAppCSNode, TraceNode lastSDKSRNode){
        if (null == record) {
            return;
        }

        // getTraceNode() must be non-null here, despite the null check on record above.
        NodeType type = record.getTraceNode().getType();

        if (null == type) {
            return;
        }

        switch (type) {
            case CS:
                if (null == lastAppCSNode) {
                    if (null == lastSDKSRNode) {
                        record.setSpanId("0.1");
                    } else {
                        String old = lastSDKSRNode.getSpanId();
                        // With no dot, lastIndexOf gives -1, so the whole id is read as the
                        // number; for example "4" becomes "5".
                        int lastPointIndex = old.lastIndexOf('.');
                        String last = old.substring(lastPointIndex + 1);
                        record.setSpanId(old.substring(0, lastPointIndex + 1).concat(String.valueOf(Integer.parseInt(last) + 1)));
                    }
                } else {
                    if (null == lastSDKSRNode) {
                        String old = lastAppCSNode.getSpanId();
                        int lastPointIndex = old.lastIndexOf('.');
                        String last = old.substring(lastPointIndex + 1);
                        record.setSpanId(old.substring(0, lastPointIndex + 1).concat(String.valueOf(Integer.parseInt(last) + 1)));
                    } else {
                        String csSpanId = lastAppCSNode.getSpanId();
                        String srSpanId = lastSDKSRNode.getSpanId();

                        // Picks the larger of the two predecessors, comparing each dotted segment
                        // numerically, so "0.10" compares greater than "0.9".
                        if (compareSpanIds(csSpanId, srSpanId) > 0) {
                            int lastPointIndex = csSpanId.lastIndexOf('.');
                            String last = csSpanId.substring(lastPointIndex + 1);
                            record.setSpanId(csSpanId.substring(0, lastPointIndex + 1).concat(String.valueOf(Integer.parseInt(last) + 1)));
                        } else {
                            int lastPointIndex = srSpanId.lastIndexOf('.');
                            String last = srSpanId.substring(lastPointIndex + 1);
                            record.setSpanId(srSpanId.substring(0, lastPointIndex + 1).concat(String.valueOf(Integer.parseInt(last) + 1)));
                        }
                    }
                }

                break;

            case CR:
                // The CR takes the same span id as its related CS, pairing the two; without a
                // related CS its span id stays null.
                TraceNode csNode = record.getTraceNode().getRelatedCSNode();
                if (null != csNode) {
                    record.setSpanId(csNode.getSpanId());
                } else {
                    uSDKLogger.e("genAppSpanId CR, but csNode is null!");
                }

                break;

            default: {
                uSDKLogger.e("genAppSpanId type error!");
                break;
            }
        }
    }

    /**
     * Segments are compared first by digit count, then lexicographically, which matches numeric
     * order for non-negative digits without leading zeros. When one id is a prefix of the other,
     * the longer one is greater, e.g. "0.1.1" is greater than "0.1".
     */
    private static int compareSpanIds(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = x[i].length() != y[i].length()
                    ? Integer.compare(x[i].length(), y[i].length())
                    : x[i].compareTo(y[i]);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(x.length, y.length);
    }

    /**
     * USDK rules: an SR copies its related CS id, or else continues from the last SR, starting at
     * "0.1" when there is none. A CS nests one level under its related SR by appending ".1" (SR
     * "0.2" gives "0.2.1"), or else increments its related CS id, and it stays unset with neither.
     * SS and CR reuse the id of their related SR or CS.
     */
    private void genSdkSpanId(SpanRecord record, TraceNode lastSDKCSNode, TraceNode lastSDKSRNode){
        if (null == record) {
            return;
        }

        NodeType type = record.getTraceNode().getType(); // 当前节点类型
        TraceNode csNode = record.getTraceNode().getRelatedCSNode(); // 当前节点关联的 CS 节点
        TraceNode srNode = record.getTraceNode().getRelatedSRNode(); // 当前节点关联的 SR 节点

        if (null == type) {
            return;
        }

        switch (type) {
            case SR:
                if (null != csNode) {
                    record.setSpanId(csNode.getSpanId());
                } else {
                    if (null == lastSDKSRNode) {
                        record.setSpanId("0.1");
                    } else {
                        String old = lastSDKSRNode.getSpanId();
                        int lastPointIndex = old.lastIndexOf('.');
                        String last = old.substring(lastPointIndex + 1);
                        record.setSpanId(old.substring(0, lastPointIndex + 1).concat(String.valueOf(Integer.parseInt(last) + 1)));
                    }
                }

                break;

            case CS:
                if (null != srNode) {
                    record.setSpanId(srNode.getSpanId().concat(".1"));
                } else {
                    if (null != csNode) {
                        String old = csNode.getSpanId();
                        int lastPointIndex = old.lastIndexOf('.');
                        String last = old.substring(lastPointIndex + 1);
                        record.setSpanId(old.substring(0, lastPointIndex + 1).concat(String.valueOf(Integer.parseInt(last) + 1)));
                    }
                }
                break;

            case SS:
                if (null != srNode) {
                    record.setSpanId(srNode.getSpanId());
                } else {
                    uSDKLogger.e("genSDKSpanId SS, but srNode is null!");
                }
                break;

            case CR:
                if (null != csNode) {
                    record.setSpanId(csNode.getSpanId());
                } else {
                    uSDKLogger.e("genSDKSpanId CR, but csNode is null!");
                }

                break;

            default:
                uSDKLogger.e("genSDKSpanId type error!");
                break;
        }
    }

    /**
     * Writes bId "dns", the app id, the token (empty when null) and the current wall-clock time
     * into the caller's own map. The caller therefore sees the added keys, and that same map is
     * dispatched.
     */
    public ErrorConst addDnsNode(HashMap<String, String> map) {
        ErrorConst ret;
        if (map == null) {
            uSDKLogger.i("addDNSNode error : map is null");
            ret = ErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            map.put("bId", "dns");
            map.put("aId", ServiceConfig.getInstance().getAppId());

            String token = ServiceConfig.getInstance().getToken();
            if (null == token) {
                token = "";
            }
            map.put("tk", token);
            map.put("ts", String.valueOf(System.currentTimeMillis()));

            // The hash of the completed map links the two log lines of one send to each other.
            int hashCode = map.hashCode();
            uSDKLogger.d("addDNSNode map<%d> is : <%s>", hashCode, maskToken(map));

            ret = dispatchNode("dns", map);
            uSDKLogger.d("addDNSNode sendEvent map<%d> ret %s", hashCode, ret);
        }
        return ret;
    }

    /**
     * Unlike addDnsNode, each call gets a fresh trace id and a version, and no token is added. The
     * caller's map is filled in place and then copied into a HashMap, because dispatchNode takes a
     * HashMap and the argument may be any Map.
     */
    public ErrorConst addNetNode(Map<String, String> map) {
        ErrorConst ret;
        if (map == null) {
            uSDKLogger.i("addNetNode error : map is null");
            ret = ErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            map.put("uTraceId", TraceIdGenerator.generate());
            map.put("bId", "net");
            map.put("aId", ServiceConfig.getInstance().getAppId());
            map.put("sys", TraceSystem.USDK.name());
            map.put("ts", String.valueOf(System.currentTimeMillis()));
            map.put("ver", VersionInfo.getInstance().getTypeVersion());

            int hashCode = map.hashCode();
            uSDKLogger.d("addNetNode map<%d> is : <%s>", hashCode, maskToken(map));

            ret = dispatchNode("net", new HashMap<>(map));
            uSDKLogger.d("addNetNode sendEvent map<%d> ret %s", hashCode, ret);
        }
        return ret;
    }

    /**
     * protocol may be null when the trace's business id is not in TraceImpl's protocol map; it is
     * passed on unchanged.
     */
    public ErrorConst sendNode(String protocol, HashMap<String, String> map) {
        ErrorConst ret;
        if (!isEnabled()) {
            uSDKLogger.i("addTraceNode error : MODULE_UNSTARTED");
            ret = ErrorConst.ERR_MODULE_UNSTARTED;
        } else if (map == null) {
            uSDKLogger.i("addTraceNode error : map is null");
            ret = ErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            int hashCode = map.hashCode();
            uSDKLogger.d("addTraceNode map<%d> is : <%s>", hashCode, maskToken(map));

            ret = dispatchNode(protocol, map);
            uSDKLogger.d("addTraceNode sendEvent map<%d> ret %s", hashCode, ret);
        }
        return ret;
    }

    /**
     * Sends DI maps under "op" and is gated by nodeEnabled rather than by enabled.
     */
    public ErrorConst addDiNode(HashMap<String, String> map) {
        ErrorConst ret;
        if (!isNodeEnabled()) {
            uSDKLogger.i("addDINode error : MODULE_UNSTARTED");
            ret = ErrorConst.ERR_MODULE_UNSTARTED;
        } else if (map == null) {
            uSDKLogger.i("addDINode error : map is null");
            ret = ErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            int hashCode = map.hashCode();
            uSDKLogger.d("addDINode map<%d> is : <%s>", hashCode, maskToken(map));

            ret = dispatchNode("op", map);
            uSDKLogger.d("addDINode sendEvent map<%d> ret %s", hashCode, ret);
        }
        return ret;
    }

    // copy of the map with the user token hidden, for logging only
    private static HashMap<String, String> maskToken(Map<String, String> map) {
        HashMap<String, String> copy = new HashMap<>(map);
        if (copy.containsKey("tk")) {
            copy.put("tk", "***");
        }
        return copy;
    }

    /**
     * The context is read from ServiceConfig at each call. A false result from MobEventSender
     * becomes ERR_INTERNAL.
     */
    private ErrorConst dispatchNode(String protocol, HashMap<String, String> map){
        Context ctx = ServiceConfig.getInstance().getContext();
        boolean ret = MobEventSender.getInstance().sendEvent(ctx, protocol, map);
        return ret ? ErrorConst.RET_USDK_OK : ErrorConst.ERR_INTERNAL;
    }

    /**
     * Holder idiom: the instance is created when Holder is first loaded on the first getInstance
     * call, and class initialization makes that creation happen once across threads.
     */
    private static class Holder {
        private static TraceManager instance = new TraceManager();
    }
}
