/*
 * Holds the reply to a firmware-update status query: the device id, an upgrade error number and an
 * upgrade status, added to the common fields of BasicResp.
 */
package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public class FetchFotaStatusResp extends BasicResp {
    @JsonKey(name = "devId")
    private String devId;
    @JsonKey(name = "upgradeErrNo")
    private int upgradeErrNo;
    /**
     * The JSON key upgradeStatus binds to the field status, which is why the accessors are
     * getStatus and setStatus.
     */
    @JsonKey(name = "upgradeStatus")
    private int status;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getUpgradeErrNo() {
        return upgradeErrNo;
    }

    public void setUpgradeErrNo(int upgradeErrNo) {
        this.upgradeErrNo = upgradeErrNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The output leaves out upgradeErrNo and every inherited BasicResp field.
     */
    @Override
    public String toString() {
        return "FetchFotaStatusResp{" +
                "devId=" + devId +
                ", status=" + status +
                '}';
    }
}
