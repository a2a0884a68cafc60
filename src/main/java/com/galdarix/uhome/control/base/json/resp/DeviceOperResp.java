/*
 * Reply to a device operation: BasicOpResp holds the common result, and four extra fields hold the
 * channel details that the parser fills from addr, port, channelId and password. The getters and
 * setters only copy values; nothing here checks them.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * Operation response; a getResInfo operation also returns the resource channel (address, port,
 * channel id and password).
 */
public class DeviceOperResp extends BasicOpResp {

    /**
     * These four fields line up with the addr, port, channelId and revPwd arguments of
     * ResourceNative.connect.
     */
    @JsonKey(name = "addr")
    private String addr;

    /**
     * port is a plain int, so it reads 0 until it is set.
     */
    @JsonKey(name = "port")
    private int port;

    @JsonKey(name = "channelId")
    private String channelId;

    @JsonKey(name = "password")
    private String password;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // The password is left out of this text.
        return "DeviceOperResp{" +
            super.toString() +
            ", addr='" + addr + '\'' +
            ", port=" + port +
            ", channelId='" + channelId + '\'' +
            '}';
    }
}
