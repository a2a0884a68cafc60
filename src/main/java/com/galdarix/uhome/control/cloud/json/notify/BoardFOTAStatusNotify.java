/*
 * Holds a board firmware-upgrade status notify for one device, with three values read from the
 * JSON keys devId, upgradeErrNo and upgradeStatus. Handling is passed to a BoardFotaStatusHandler
 * that is created on demand.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.cloud.notify.BoardFotaStatusHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BoardFOTAStatusNotify extends BasicNotify {

    @JsonKey(name = "devId")
    private String devId;

    /**
     * Bound from upgradeErrNo, even though the field and its accessors are named errNum.
     */
    @JsonKey(name = "upgradeErrNo")
    private int errNum;

    @JsonKey(name = "upgradeStatus")
    private int status;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getErrNum() {
        return errNum;
    }

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Builds a new handler on each call instead of keeping one, so each call gets its own handler
     * instance.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return new BoardFotaStatusHandler();
    }

    @Override
    public String toString() {
        return "BoardFOTAStatusNotify{" +
                "devId='" + devId + '\'' +
                ", errNum=" + errNum +
                ", status=" + status +
                '}';
    }
}
