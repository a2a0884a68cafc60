/*
 * Forwards the info text of a cloud push notification to the cloud notifiers through the shared
 * dispatcher, then logs that text.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.CloudBusinessNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * 云推送通知
 */
public class CloudBusinessHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        // A notify of any other type throws ClassCastException at this cast.
        CloudBusinessNotify cloudBusinessNotify = (CloudBusinessNotify) notify;
        CloudNotifyDispatcher.getInstance().onCloudInfo(cloudBusinessNotify.getInfo());
        uSDKLogger.d("notify cloud business msg %s", cloudBusinessNotify.getInfo());
    }
}
