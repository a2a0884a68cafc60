/*
 * Notify object for the trace callback of an asynchronous cloud call: the parser fills the five
 * fields from traceId, bid, bname, sys and code, and getNotifyHandler supplies a CloudTraceHandler
 * to process it. Each field has a plain getter and setter with no checks.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.cloud.notify.CloudTraceHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * Trace callback of an asynchronous cloud call: trace id, business id and name, the system that
 * reports it and its result code.
 */
public class CloudTraceCbNotify extends BasicNotify {

    @JsonKey(name = "traceId")
    private String traceId;

    @JsonKey(name = "bid")
    private String bid;

    @JsonKey(name = "bname")
    private String bname;

    @JsonKey(name = "sys")
    private String sys;

    /**
     * code is a primitive int and stays 0 until it is set.
     */
    @JsonKey(name = "code")
    private int code;

    protected CloudTraceCbNotify() {
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getSys() {
        return sys;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        // A fresh handler is made on every call; the notify caches none.
        return new CloudTraceHandler();
    }

    @Override
    public String toString() {
        // All five fields are printed, and the strings have no quotes around them.
        return "CloudTraceCbNotify{" +
                "traceId=" + traceId +
                ", bid=" + bid +
                ", bname=" + bname +
                ", sys=" + sys +
                ", code=" + code +
                '}';
    }
}
