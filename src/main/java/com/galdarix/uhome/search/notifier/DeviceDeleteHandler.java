/*
 * Turns a device-delete notification into an onDeviceDelete callback for every SearchManager
 * listener, passing module, devId and reason unchanged, then logs the packet.
 */
package com.galdarix.uhome.search.notifier;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.notify.DeviceDeleteNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * 设备删除方法处理类
 */
public class DeviceDeleteHandler extends NotifyHandler {

    @Override
    protected void handleNotify(BasicNotify msg) {
        // DeviceDeleteNotify's getNotifyHandler is what creates this handler here; any other
        // BasicNotify would fail this cast with ClassCastException.
        DeviceDeleteNotify pkt = (DeviceDeleteNotify) msg;

        SearchManager.getInstance().postDeviceDelete(pkt.getModule(), pkt.getDevId(), pkt.getReason());

        uSDKLogger.d("SEARCH", "LO", "notify device delete msg %s", new Object[]{pkt});
    }
}
