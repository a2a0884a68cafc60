/*
 * Forwards the token from an invalid-token notification to the dispatcher, then logs that token.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.InvalidTokenNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class InvalidTokenHandler extends NotifyHandler {
    @Override
    protected void handleNotify(BasicNotify notify) {
        // Any other notify type throws ClassCastException at this cast.
        InvalidTokenNotify invalidTokenNotify = (InvalidTokenNotify) notify;
        CloudNotifyDispatcher.getInstance().onInvalidToken(invalidTokenNotify.getToken());
        uSDKLogger.d("notify invalid token msg %s", invalidTokenNotify.getToken());
    }
}
