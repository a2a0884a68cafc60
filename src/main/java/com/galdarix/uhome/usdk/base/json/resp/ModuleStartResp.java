/*
 * Response to the module-start request; it adds no fields, only a labelled toString.
 */
package com.galdarix.uhome.usdk.base.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

public class ModuleStartResp extends BasicResp {
    @Override
    public String toString() {
        return "ModuleStartResp{" + super.toString() + "}";
    }
}
