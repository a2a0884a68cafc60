/*
 * Forwards a resource data notification's handle, resource name and data to the dispatcher, then
 * logs the name.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.ResourceDataNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * 资源通知
 */
public class ResourceDataHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        ResourceDataNotify dataNotify = (ResourceDataNotify) notify;
        CloudNotifyDispatcher.getInstance().onResourceData(
                dataNotify.getHandle(), dataNotify.getResName(), dataNotify.getData());
        // Only the resource name is logged, not the data payload.
        uSDKLogger.d("notify resource %s", dataNotify.getResName());
    }
}
