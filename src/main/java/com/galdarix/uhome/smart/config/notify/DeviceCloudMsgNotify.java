/*
 * Holds a devId string with err, sn and from integers, each tagged by a JsonKey annotation with
 * the key of the same name. getNotifyHandler creates a DeviceCloudMsgHandler on each call. The
 * setters store values as given with no range checks, so any int, negative values included, is
 * kept.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.DeviceCloudMsgHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceCloudMsgNotify extends BasicNotify {
   
	@JsonKey(name = "devId")
    private String devId;

    @JsonKey(name = "err")
    private int err;

    @JsonKey(name = "sn")
    private int sn;

    @JsonKey(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceCloudMsgHandler();
    }

    public DeviceCloudMsgNotify() {
    }

    public String getDevId() {
        return this.devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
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
        // Example: devId d1, err 0, sn 5 and from 2 give DeviceCloudMsgNotify{devId=d1, err=0,
        // sn=5, from=2}.
        return "DeviceCloudMsgNotify{devId=" + this.devId + ", err=" + this.err + ", sn=" + this.sn + ", from=" + this.from + '}';
    }
}
