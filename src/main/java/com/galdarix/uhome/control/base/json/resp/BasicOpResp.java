/*
 * Holds an operation response that adds module, board span, trace id and net span to the device
 * response fields it inherits. Each field is bound to the JSON key of the same name through
 * @JsonKey, and plain getters and setters expose them.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * 基本响应
 */
public class BasicOpResp extends BasicDeviceResp {

    @JsonKey(name = "module")
    private String module;

    /**
     * boardSpan is an int while netSpan is a String, so the two spans are stored and printed
     * differently.
     */
    @JsonKey(name = "boardSpan")
    private int boardSpan;

    @JsonKey(name = "traceId")
    private String traceId;

    @JsonKey(name = "netSpan")
    private String netSpan;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getBoardSpan() {
        return boardSpan;
    }

    public void setBoardSpan(int boardSpan) {
        this.boardSpan = boardSpan;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getNetSpan() {
        return netSpan;
    }

    public void setNetSpan(String netSpan) {
        this.netSpan = netSpan;
    }

    @Override
    public String toString() {
        // The parent's text comes first, then this class's four fields.
        return "BasicOpResp{" +
            super.toString() +
            "module='" + module + '\'' +
            ", boardSpan=" + boardSpan +
            ", traceId='" + traceId + '\'' +
            ", netSpan='" + netSpan + '\'' +
            '}';
    }
}
