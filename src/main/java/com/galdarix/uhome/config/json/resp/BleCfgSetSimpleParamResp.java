/*
 * Empty subclass of BasicResp, so it carries only the inherited response fields.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

public class BleCfgSetSimpleParamResp extends BasicResp {
}
