/*
 * Message names used as the top-level JSON key of local messages. Request names wrap outgoing
 * bodies, while response and notify names are mapped to classes in ControlBaseProtocol.
 */
package com.galdarix.uhome.control.local.json;

public class ProtocolConst {

  /**
   * Each REQ_ name has a RESP_ partner that differs only in the _req/_resp suffix.
   */
  public static final String REQ_DEVICE_GET_BLE_HISTORY = "device_get_ble_history_req";
  public static final String RESP_DEVICE_GET_BLE_HISTORY = "device_get_ble_history_resp";
  public static final String REQ_DEVICE_CANCEL_BLE_HISTORY = "device_cancel_get_ble_history_req";
  public static final String RESP_DEVICE_CANCEL_BLE_HISTORY =
      "device_cancel_get_ble_history_resp";
  public static final String REQ_MODULE_START_OTA = "module_start_ota_req";
  public static final String RESP_MODULE_START_OTA = "module_start_ota_resp";
  public static final String NOTIFY_BLE_HISTORY = "device_ble_history_notify";
  public static final String NOTIFY_BLE_REAL_TIME = "device_ble_real_time_notify";
  public static final String NOTIFY_MODULE_OTA_PROGRESS = "module_ota_progress_notify";

}
