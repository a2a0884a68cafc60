/*
 * Singleton that forwards smart-config acknowledgements to one SearchReceiver. registerReceiver
 * asks the inherited searchManager to start ack delivery and keeps the receiver only when that
 * returns 0, and unregisterReceiver reverses this. The SearchBase hook onSmartConfigAck hands each
 * ack to the stored receiver, or logs a warning when none is set.
 */
package com.galdarix.uhome.search.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.device.SearchReceiver;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class SmartConfigManager extends SearchBase {

    private SearchReceiver receiver;

    private static class InstanceHolder {
        private static SmartConfigManager instance = new SmartConfigManager();
    }

    public static SmartConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    private SmartConfigManager() {
    }

    public uSDKError registerReceiver(SearchReceiver receiver) {
        int ret = searchManager.registerAckReceiver();
        if (ret == 0) {
            this.receiver = receiver;
        }
        // A nonzero code is mapped to its ErrorConst and returned, and the previous receiver stays
        // in place.
        return ErrorConst.getErrorConstById(ret).toError();
    }

    public uSDKError unregisterReceiver() {
        int ret = searchManager.unregisterAckReceiver();
        if (ret == 0) {
            this.receiver = null;
        }
        return ErrorConst.getErrorConstById(ret).toError();
    }

    @Override
    protected void onSmartConfigAck(String devId, int seedId, String uplusId) {
        if (receiver != null) {
            receiver.onAckReceived(devId, seedId, uplusId);
        } else {
            uSDKLogger.w("handleSmartConfigACK seedId = %d,but receiver is null!", seedId);
        }
    }
}
