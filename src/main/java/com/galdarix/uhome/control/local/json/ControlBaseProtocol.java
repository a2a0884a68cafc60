/*
 * Registers with ProtocolProcessor the classes for three request/response exchanges and three
 * notifications. The exchanges are BLE history fetch, its cancel, and module OTA start. Each
 * inbound message name from ProtocolConst is tied to the class it maps to, and each request class
 * is paired with its response class.
 */
package com.galdarix.uhome.control.local.json;

import com.galdarix.uhome.control.local.json.notify.BleHistoryNotify;
import com.galdarix.uhome.control.local.json.notify.BleRealTimeNotify;
import com.galdarix.uhome.control.local.json.notify.ModuleOTAProgressNotify;
import com.galdarix.uhome.control.local.json.req.CancelGetBleHistoryReq;
import com.galdarix.uhome.control.local.json.req.GetBleHistoryReq;
import com.galdarix.uhome.control.local.json.req.StartOTAReq;
import com.galdarix.uhome.control.local.json.resp.CancelGetBleHistoryResp;
import com.galdarix.uhome.control.local.json.resp.GetBleHistoryResp;
import com.galdarix.uhome.control.local.json.resp.StartOTAResp;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

public class ControlBaseProtocol {

  /**
   * Register protocol Target msgId.
   */
  public static void registerBLE() {
    // Only response and notify names are mapped here. The REQ_ names instead serve as the outer
    // key that GetBleHistoryReq and CancelGetBleHistoryReq write in buildJson.
    ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_GET_BLE_HISTORY, GetBleHistoryResp.class);
    ProtocolProcessor
        .registerProtocol(ProtocolConst.RESP_DEVICE_CANCEL_BLE_HISTORY, CancelGetBleHistoryResp.class);
    ProtocolProcessor.registerProtocol(ProtocolConst.RESP_MODULE_START_OTA, StartOTAResp.class);

    // Each checker links a request class to the response class registered above for the same
    // exchange, so both halves of a pair have to be changed together.
    ProtocolProcessor
        .registerProtocolChecker(GetBleHistoryReq.class, GetBleHistoryResp.class);
    ProtocolProcessor
        .registerProtocolChecker(CancelGetBleHistoryReq.class, CancelGetBleHistoryResp.class);
    ProtocolProcessor.registerProtocolChecker(StartOTAReq.class, StartOTAResp.class);

    ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_BLE_HISTORY, BleHistoryNotify.class);
    ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_BLE_REAL_TIME, BleRealTimeNotify.class);
    ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_MODULE_OTA_PROGRESS, ModuleOTAProgressNotify.class);

  }

}
