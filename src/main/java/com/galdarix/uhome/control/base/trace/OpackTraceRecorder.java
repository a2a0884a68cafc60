/*
 * Records one operation's acknowledgement as a trace node. The constructor captures the start
 * time, the control service's network type and the device status under the service's operation
 * tag; callers may add more entries with putExtra; reportOpack then stores the status under the
 * ack tag and appends a DITraceNode with error code, timings, channel, protocol and the extras as
 * JSON. With a null trace nothing is captured and reportOpack does nothing.
 */
package com.galdarix.uhome.control.base.trace;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JsonHelper;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.span.TraceSystem;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.VersionInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.HashMap;
import java.util.Map;

public class OpackTraceRecorder {

    private Trace trace;

    private String bizName;

    private AbsControlDevice device;

    private long startTs;

    private String networkType;

    /**
     * Collected as JSON into the ipm field of the node; keys come from the control service's tags
     * plus whatever putExtra adds, later puts overwriting earlier ones.
     */
    private Map<String, Object> extras = new HashMap<>(10);

    public OpackTraceRecorder(Trace diTrace, String bName, AbsControlDevice device, long ts) {

        // With a null trace all fields stay unset and no device calls are made; with a non-null
        // trace device must be non-null because its control service is read at once.
        if (diTrace != null) {
            this.trace = diTrace;
            this.bizName = bName;
            this.device = device;
            this.startTs = ts;

            BaseControlService controlService = device.getControlService();
            // 用协议对应的网络类型
            networkType = controlService.getNetworkType();

            extras.put(controlService.getOpListTag(), device.getStatus().getValue());
            uSDKLogger.d("traceId: %s, bName: %s, op: ts = %d", diTrace.getTraceId(), bName, ts);
        }
    }

    /**
     * Uses currentTimeMillis, the same clock reportOpack reads, so span comes out in milliseconds.
     */
    public OpackTraceRecorder(Trace diTrace, String bName, AbsControlDevice device) {
        this(diTrace, bName, device, System.currentTimeMillis());
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    /**
     * Each call appends a new node and overwrites the ack-tag entry, so calling it twice records
     * two nodes.
     */
    public void reportOpack(uSDKError error) {
        if (trace != null) {
            long opackTs = System.currentTimeMillis();
            uSDKLogger.d("traceId: %s, bName: %s, opack: ts = %d", trace.getTraceId(), bizName, opackTs);

            BaseControlService controlService = device.getControlService();
            extras.put(controlService.getAckListTag(), device.getStatus().getValue());

            DITraceNode sdkNode = new DITraceNode("opack", bizName, device.getDevId(),
                    String.valueOf(error == null ? ErrorConst.ERR_INTERNAL.getErrorId() : error.getCode()),
                    VersionInfo.getInstance().getTypeVersion());
            sdkNode.add("pipe", String.valueOf(controlService.getChannelType()));
            sdkNode.add("sys", TraceSystem.USDK.name());
            sdkNode.add("ts", String.valueOf(opackTs));
            sdkNode.add("prot", controlService.getProtocolName(device));
            // Elapsed time from construction to ack: started at 1000 and reported at 1350 gives
            // "350".
            sdkNode.add("span", String.valueOf(opackTs - startTs));
            if (extras.size() > 0) {
                sdkNode.add("ipm", JsonHelper.toJson(extras));
            }
            sdkNode.add("ntype", networkType);
            trace.addDITraceNode(sdkNode);
        }
    }

}
