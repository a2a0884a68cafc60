package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Answer to CancelGetBleHistoryReq.
 */
public class CancelGetBleHistoryResp extends BasicDeviceResp {
}
