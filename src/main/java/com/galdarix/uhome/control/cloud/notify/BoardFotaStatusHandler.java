/*
 * Turns a board FOTA status notification into a dispatcher call carrying the device id, error
 * number and status, then logs it.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.BoardFOTAStatusNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * 模组fota状态
 */
public class BoardFotaStatusHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        // Any notify type other than BoardFOTAStatusNotify reaching this handler throws
        // ClassCastException here.
        BoardFOTAStatusNotify boardFOTAStatusNotify = (BoardFOTAStatusNotify) notify;
        CloudNotifyDispatcher.getInstance().onFotaStatus(boardFOTAStatusNotify.getDevId(), boardFOTAStatusNotify.getErrNum(), boardFOTAStatusNotify.getStatus());
        // The whole notification is logged through its toString.
        uSDKLogger.d("notify fota status msg %s", boardFOTAStatusNotify);
    }
}
