/*
 * Carries a smartlink configuration acknowledgement: device id, ip, uplusId and a seed bound from
 * JSON keys. SmartConfigAckHandler forwards devId, seed and uplusId to SearchManager listeners; ip
 * appears only in toString and the accessors.
 */
package com.galdarix.uhome.search.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.search.notifier.SmartConfigAckHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * description: smartlink 配置确认通知
 */
public class SmartConfigAckNotify extends BasicNotify {

    @JsonKey(name = "devId")
    private String devId;

    @JsonKey(name = "ip")
    private String ip;

    @JsonKey(name = "uplusId")
    private String uplusId;

    /**
     * An int handed unchanged to onSmartConfigAck; the notify does no checks on it.
     */
    @JsonKey(name = "seed")
    private int seed;


    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public int getSeed() {
        return seed;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    /**
     * Each call creates a new SmartConfigAckHandler, which casts the message back to this class.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return new SmartConfigAckHandler();
    }

    @Override
    public String toString() {
        return "SmartConfigAckNotify{" +
                "devId=" + devId +
                ", ip=" + ip +
                ", uplusId=" + uplusId +
                ", seed=" + seed +
                '}';
    }
}
