/*
 * Declares no fields or methods of its own, so all its content comes from BasicDeviceResp.
 */
package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

public class BoardFOTAResp extends BasicDeviceResp {
}
