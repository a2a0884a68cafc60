/*
 * Forwards an asynchronous cloud call result to the dispatcher as trace id, bid, bName, sys and
 * code, then logs the whole notification.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.CloudTraceCbNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * 云服务异步调用回调
 */
public class CloudTraceHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        CloudTraceCbNotify cloudTraceCbNotify = (CloudTraceCbNotify) notify;
        // Argument order must match onTraceCallback, and getBname supplies the bName parameter.
        CloudNotifyDispatcher.getInstance().onTraceCallback(
                cloudTraceCbNotify.getTraceId(), cloudTraceCbNotify.getBid(), cloudTraceCbNotify.getBname(), cloudTraceCbNotify.getSys(), cloudTraceCbNotify.getCode());
        uSDKLogger.d("notify cloud trace cb notify %s", cloudTraceCbNotify);
    }
}
