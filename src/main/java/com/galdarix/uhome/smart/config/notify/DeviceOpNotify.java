/*
 * Holds devId and op strings, an sn integer, an args list of NameValuePair, and len and from
 * integers, each tagged by a JsonKey annotation with the key of the same name. getNotifyHandler
 * creates a DeviceOperationHandler on each call.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.protocol.NameValuePair;
import com.galdarix.uhome.smart.notify.DeviceOperationHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

import java.util.ArrayList;

public class DeviceOpNotify extends BasicNotify {
   
	@JsonKey(name = "devId")
    private String devId;

    @JsonKey(name = "sn")
    private int sn;

    @JsonKey(name = "op")
    private String op;

    @JsonKey(name = "args")
    private ArrayList<NameValuePair> args;

    @JsonKey(name = "len")
    private int len;

    @JsonKey(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceOperationHandler();
    }

    public DeviceOpNotify() {
    }

    public String getDevId() {
        return this.devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getSn() {
        return this.sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public String getOp() {
        return this.op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    /**
     * Returns the stored list itself, so a caller that adds to or clears it changes this object;
     * the list is null until setArgs is called.
     */
    public ArrayList<NameValuePair> getArgs() {
        return this.args;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getArgs.
     */
    public void setArgs(ArrayList<NameValuePair> args) {
        this.args = args;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getLen() {
        return this.len;
    }

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String toString() {
        // args is printed by the list's own toString, which calls toString on each NameValuePair
        // in order.
        return "DeviceOpNotify{devId=" + this.devId + ", sn=" + this.sn + ", op=" + this.op + ", args=" + this.args + ", len=" + this.len + ", from=" + this.from + '}';
    }
}
