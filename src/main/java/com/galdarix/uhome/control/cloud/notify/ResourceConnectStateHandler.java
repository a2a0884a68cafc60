/*
 * Forwards a resource connection state notification to the dispatcher as handle, resource id and
 * status, then logs the id and status.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.ResourceConnectStateNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * 资源连接状态回调
 */
public class ResourceConnectStateHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        ResourceConnectStateNotify stateNotify = (ResourceConnectStateNotify) notify;
        // The notification's transId is passed as the resource id argument.
        CloudNotifyDispatcher.getInstance().onResourceConnectState(
                stateNotify.getHandle(), stateNotify.getTransId(), stateNotify.getStatus());
        uSDKLogger.d("notify resource %s connect state %s", stateNotify.getTransId(), stateNotify.getStatus());
    }
}
