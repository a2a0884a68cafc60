/*
 * Forwards a resource event notification's handle and event code to the dispatcher, then logs the
 * event code.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.ResourceEventNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * 资源事件回调
 */
public class ResourceEventHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        ResourceEventNotify eventNotify = (ResourceEventNotify) notify;
        // The handle goes to the listeners but is not logged.
        CloudNotifyDispatcher.getInstance().onResourceEvent(eventNotify.getHandle(), eventNotify.getEvent());
        uSDKLogger.d("notify resource event state %d", eventNotify.getEvent());
    }
}
