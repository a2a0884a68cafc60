/*
 * Registers the four search notification names with ProtocolProcessor, pairing each name with the
 * BasicNotify subclass for it.
 */
package com.galdarix.uhome.search.json;

import com.galdarix.uhome.search.json.notify.DeviceDeleteNotify;
import com.galdarix.uhome.search.json.notify.DeviceUpdateNotify;
import com.galdarix.uhome.search.json.notify.SmartConfigAckNotify;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

public class SearchProtocol {

    public static void register() {
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_UPDATE, DeviceUpdateNotify.class);
        // Additions reuse DeviceUpdateNotify, so a device add takes the same DeviceUpdateHandler
        // path as an update.
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_ADD, DeviceUpdateNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_DELETE, DeviceDeleteNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_SMART_ACK, SmartConfigAckNotify.class);
    }
}
