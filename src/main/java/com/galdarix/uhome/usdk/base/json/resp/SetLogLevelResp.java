/*
 * Response to the log-level request; it adds no fields, only a labelled toString.
 */
package com.galdarix.uhome.usdk.base.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

public class SetLogLevelResp extends BasicResp {
    @Override
    public String toString() {
        return "SetLogLevelResp{" + super.toString() + "}";
    }
}
