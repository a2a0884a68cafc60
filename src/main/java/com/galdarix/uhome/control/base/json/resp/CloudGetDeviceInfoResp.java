/*
 * Declares a response type for a cloud device-info query that adds no fields to BasicResp.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

public class CloudGetDeviceInfoResp extends BasicResp{
}
