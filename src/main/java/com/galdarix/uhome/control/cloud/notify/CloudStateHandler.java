/*
 * Forwards a cloud connection state notification, with its state string and error number, to the
 * dispatcher and then logs the notification.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.CloudStateNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * 云连接状态通知
 */
public class CloudStateHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        // Any other notify type throws ClassCastException at this cast.
        CloudStateNotify cloudStateNotify = (CloudStateNotify) notify;
        CloudNotifyDispatcher.getInstance().onCloudState(cloudStateNotify.getState(), cloudStateNotify.getErrNo());
        uSDKLogger.d("notify cloud state msg %s", cloudStateNotify);
    }
}
