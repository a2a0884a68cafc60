/*
 * Holds devId, type and data strings with len and from integers, each tagged by a JsonKey
 * annotation with the key of the same name. getNotifyHandler builds a DeviceBusinessHandler for it
 * on each call. Nothing in this class ties len to the length of data; both are stored exactly as
 * they are set.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.DeviceBusinessHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceBusinessNotify extends BasicNotify {
   
	@JsonKey(name = "devId")
    private String devId;

    @JsonKey(name = "type")
    private String type;

    @JsonKey(name = "data")
    private String data;

    @JsonKey(name = "len")
    private int len;

    @JsonKey(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceBusinessHandler();
    }

    public DeviceBusinessNotify() {
    }

    public String getDevId() {
        return this.devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getLen() {
        return this.len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String toString() {
        // Prints every field without quotes, so a null string and the text null look the same in
        // the output.
        return "DeviceBusinessNotify{devId=" + this.devId + ", type=" + this.type + ", data=" + this.data + ", len=" + this.len + ", from=" + this.from + '}';
    }
}
