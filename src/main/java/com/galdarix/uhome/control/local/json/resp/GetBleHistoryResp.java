package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Answer to GetBleHistoryReq; the history data itself arrives as BleHistoryNotify messages.
 */
public class GetBleHistoryResp extends BasicDeviceResp {
}
