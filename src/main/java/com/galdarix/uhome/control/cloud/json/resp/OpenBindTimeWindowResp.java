/*
 * Reply to opening the bind time window, adding no fields to BasicResp.
 */
package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

public class OpenBindTimeWindowResp extends BasicResp {
    /**
     * Prints sn, errNo and reason through the inherited getters, under the label BasicResp.
     */
    @Override
    public String toString() {
        return "BasicResp{" +
                "sn=" + getSn() +
                ", errNo=" + getErrNo() +
                ", reason=" + getReason() +
                '}';
    }

}
