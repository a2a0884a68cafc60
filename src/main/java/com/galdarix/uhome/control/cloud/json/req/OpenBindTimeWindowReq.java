/*
 * Carries a request to open the user bind time window, with a timeout and a trace id. Instead of
 * building its own JSON, it supplies its header name by overriding protocolHeader from
 * BaseHeaderReq.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BaseHeaderReq;

public class OpenBindTimeWindowReq extends BaseHeaderReq {
    @JsonKey(name = "timeout")
    private int timeout;

    @JsonKey(name = "traceId")
    private String traceId;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    protected String protocolHeader() {
        return "cloud_open_user_bind_time_window_req";
    }

    /**
     * Prints only timeout and traceId, not any fields inherited from BaseHeaderReq.
     */
    @Override
    public String toString() {
        return "OpenBindTimeWindowReq{" +
                "timeout=" + timeout +
                ", traceId='" + traceId + '\'' +
                '}';
    }
}
