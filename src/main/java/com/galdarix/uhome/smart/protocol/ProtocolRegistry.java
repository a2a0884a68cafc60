/*
 * Registers with ProtocolProcessor the notify class for each key in CallbackKeys, all inside one
 * static method that keeps no state of its own. Each of the 21 keys gets one class, but three
 * classes serve two keys each: DeviceReadNotify, DeviceWriteNotify and DeviceOpNotify cover both
 * the device callbacks and the NOUMENON attribute and operation requests. The calls are grouped
 * into device, NOUMENON, auth, bind, Wi-Fi scan and configuration keys.
 */
package com.galdarix.uhome.smart.protocol;

import com.galdarix.uhome.smart.config.notify.ConfigProgressNotify;
import com.galdarix.uhome.smart.config.notify.ConfigResultNotify;
import com.galdarix.uhome.smart.config.notify.DeviceAuthTokenNotify;
import com.galdarix.uhome.smart.config.notify.DeviceBindResultNotify;
import com.galdarix.uhome.smart.config.notify.DeviceBindWindowNotify;
import com.galdarix.uhome.smart.config.notify.DeviceBusinessNotify;
import com.galdarix.uhome.smart.config.notify.DeviceCloudMsgNotify;
import com.galdarix.uhome.smart.config.notify.DeviceCloudStateNotify;
import com.galdarix.uhome.smart.config.notify.DeviceGetLocalKeyNotify;
import com.galdarix.uhome.smart.config.notify.DeviceOpNotify;
import com.galdarix.uhome.smart.config.notify.DeviceReadNotify;
import com.galdarix.uhome.smart.config.notify.DeviceWriteNotify;
import com.galdarix.uhome.smart.config.notify.NoumenonDeviceNotify;
import com.galdarix.uhome.smart.config.notify.ServerConnectFailedNotify;
import com.galdarix.uhome.smart.config.notify.ServerReconnectSucNotify;
import com.galdarix.uhome.smart.config.notify.WifiAddDeviceNotify;
import com.galdarix.uhome.smart.config.notify.WifiDelDeviceNotify;
import com.galdarix.uhome.smart.config.notify.WifiScanStatusNotify;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

public class ProtocolRegistry {
    /**
     * The calls do not depend on one another. What happens when a key is registered twice, or when
     * this method runs more than once, is decided inside ProtocolProcessor.
     */
    public static void registerProtocols() {
        ProtocolProcessor.registerProtocol(CallbackKeys.DEV_READ_CB, DeviceReadNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.DEV_WRITE_CB, DeviceWriteNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.DEV_OP_CB, DeviceOpNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.DEV_CLOUD_STATE_CB, DeviceCloudStateNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.DEV_BUSINESS_CB, DeviceBusinessNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.DEV_BIND_WINDOW_CB, DeviceBindWindowNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.DEV_GET_LOCAL_KEY_RSP_CB, DeviceGetLocalKeyNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.DEV_CLOUD_MSG_RSP_CB, DeviceCloudMsgNotify.class);
        // Connection failure and successful reconnection are separate keys, each with its own
        // class.
        ProtocolProcessor.registerProtocol(CallbackKeys.SERVER_CONNECT_FAILED, ServerConnectFailedNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.SERVER_RECONNECT_SUC, ServerReconnectSucNotify.class);

        // NoumenonDeviceNotify is the only class used just for a NOUMENON key; the next three
        // lines reuse the device read, write and op classes.
        ProtocolProcessor.registerProtocol(CallbackKeys.NOUMENON_DEVICE_REQ, NoumenonDeviceNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.NOUMENON_DEVICE_ATTR_READ_REQ, DeviceReadNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.NOUMENON_DEVICE_ATTR_WRITE_REQ, DeviceWriteNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.NOUMENON_DEVICE_OPER_REQ, DeviceOpNotify.class);

        ProtocolProcessor.registerProtocol(CallbackKeys.DEV_AUTH_TOKEN_CB, DeviceAuthTokenNotify.class);

        ProtocolProcessor.registerProtocol(CallbackKeys.BIND_DEV_RSP_CB, DeviceBindResultNotify.class);

        // These three keys match the three IScanListener callbacks: scan status, device added and
        // device removed.
        ProtocolProcessor.registerProtocol(CallbackKeys.WIFI_SCAN_STATUS_CB, WifiScanStatusNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.WIFI_ADD_DEV_CB, WifiAddDeviceNotify.class);
        ProtocolProcessor.registerProtocol(CallbackKeys.WIFI_DEL_DEV_CB, WifiDelDeviceNotify.class);

        /*--------------**********************配网*************************-----------------*/
        ProtocolProcessor.registerProtocol(CallbackKeys.CONF_NOTIFY_PROGRESS_CB, ConfigProgressNotify.class);
        // The progress and result of network configuration arrive under separate keys, each parsed
        // by its own class.
        ProtocolProcessor.registerProtocol(CallbackKeys.CONF_NOTIFY_RES_CB, ConfigResultNotify.class);
    }
}
