/*
 * Holds a devId string with sn, type and from integers, each tagged by a JsonKey annotation with
 * the key of the same name. getNotifyHandler returns a UsdkRequestHandler that is built anew on
 * each call.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.UsdkRequestHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class NoumenonDeviceNotify extends BasicNotify {
	
	@JsonKey(name = "devId")
    private String devId;

	@JsonKey(name = "sn")
    private int sn;

	/**
	 * type is an int here, while DeviceBusinessNotify keeps its type key as a String, so the two
	 * classes do not read that key the same way.
	 */
	@JsonKey(name = "type")
    private int type;

	@JsonKey(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new UsdkRequestHandler();
    }

    public NoumenonDeviceNotify() {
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

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String toString() {
        return "NoumenonDeviceNotify{devId=" + this.devId + ", sn=" + this.sn + ", type=" + this.type + ", from=" + this.from + '}';
    }
}
