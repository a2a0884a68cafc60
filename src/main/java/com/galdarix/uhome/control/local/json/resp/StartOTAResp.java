package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Answer to StartOTAReq; upgrade progress arrives as ModuleOTAProgressNotify messages.
 */
public class StartOTAResp extends BasicDeviceResp {
}
