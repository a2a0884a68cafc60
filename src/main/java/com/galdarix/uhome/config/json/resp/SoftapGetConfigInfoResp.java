/*
 * Response model for a soft-AP configuration info query. It binds eight JSON keys to fields beside
 * those of BasicResp: two identifiers, two mode integers, a reason code, an IP, a protocol version
 * string and a list of ApInfo entries. Accessors are plain get/set pairs, except that setApList
 * refuses null and the reason field has no accessor.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.config.json.ApInfo;
import com.galdarix.uhome.usdk.base.json.BasicResp;

import java.util.ArrayList;

public class SoftapGetConfigInfoResp extends BasicResp {

    @JsonKey(name = "uplusId")
    private String uplusId;

    @JsonKey(name = "devId")
    private String devId;

    @JsonKey(name = "mode")
    private int mode;

    @JsonKey(name = "softapConfigMode")
    private int softapConfigMode;

    /**
     * Read here only by toString, so it shows whatever the JSON mapping wrote under reason.
     */
    @JsonKey(name = "reason")
    private int reason;

    @JsonKey(name = "ip")
    private String ip;

    @JsonKey(name = "eProtocolVer")
    private String eProtocolVer;

    /**
     * Starts out null; toString prints [] while it stays null.
     */
    @JsonKey(name = "apList")
    private ArrayList<ApInfo> apList;

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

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

    public String geteProtocolVer() {
        return eProtocolVer;
    }

    public void seteProtocolVer(String eProtocolVer) {
        this.eProtocolVer = eProtocolVer;
    }

    public ArrayList<ApInfo> getApList() {
        return apList;
    }

    public void setApList(ArrayList<ApInfo> apList) {
        // Null is rejected with IllegalArgumentException instead of being stored; to clear the
        // list, pass an empty ArrayList.
        if (apList == null) {
            throw new IllegalArgumentException("apList should not be null");
        }
        this.apList = apList;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSoftapConfigMode() {
        return softapConfigMode;
    }

    public void setSoftapConfigMode(int softapConfigMode) {
        this.softapConfigMode = softapConfigMode;
    }

    @Override
    public String toString() {
        // Prints the inherited sn and errNo, then every field of this class; a null apList appears
        // as [].
        return "SoftapGetConfigInfoResp{" +
                "sn=" + getSn() +
                ", errNo=" + getErrNo() +
                ", mode=" + mode +
                ", softapConfigMode=" + softapConfigMode +
                ", reason=" + reason +
                ", uplusId=" + uplusId +
                ", devId=" + devId +
                ", ip=" + ip +
                ", eProtocolVer=" + eProtocolVer +
                ", apList=" + (apList == null ? "[]" : apList.toString()) +
                '}';
    }
}
