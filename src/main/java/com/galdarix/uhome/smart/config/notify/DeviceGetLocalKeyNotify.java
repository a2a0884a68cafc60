/*
 * Holds devId and key strings with len, err, sn and from integers, each tagged by a JsonKey
 * annotation with the key of the same name. getNotifyHandler pairs it with a DeviceLocalKeyHandler
 * built anew on each call. The class checks nothing: len is stored separately from key, and err is
 * kept as given whatever its value.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.DeviceLocalKeyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceGetLocalKeyNotify extends BasicNotify {
   
	@JsonKey(name = "devId")
    private String devId;

    @JsonKey(name = "key")
    private String key;

    @JsonKey(name = "len")
    private int len;

    @JsonKey(name = "err")
    private int err;

    @JsonKey(name = "sn")
    private int sn;

    @JsonKey(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceLocalKeyHandler();
    }

    public DeviceGetLocalKeyNotify() {
    }

    public String getDevId() {
        return this.devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getLen() {
        return this.len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getErr() {
        return this.err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public int getSn() {
        return this.sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String toString() {
        // Writes key out in full alongside the other five fields, so the text holds the same value
        // that getKey returns.
        return "DeviceGetLocalKeyNotify{devId=" + this.devId + ", key=" + this.key + ", len=" + this.len + ", err=" + this.err + ", sn=" + this.sn + ", from=" + this.from + '}';
    }
}
