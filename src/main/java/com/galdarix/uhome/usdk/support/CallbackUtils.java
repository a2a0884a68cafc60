/*
 * Deprecated helper that hands an IuSDKCallback its uSDKErrorConst on TaskExecutor instead of on
 * the caller's thread, logging caller information when an argument is null.
 */
package com.galdarix.uhome.usdk.support;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/*
    @brief  uSDKCallback 投递工具，回调通过TaskExecutor进行投递
*/

@SuppressWarnings("removal")
@Deprecated
public class CallbackUtils extends com.galdarix.uhome.usdk.base.utils.CallbackUtils {
    @Deprecated
    public static void notifyCallback(final IuSDKCallback callback, final uSDKErrorConst errorConst) {
        // A null callback is only logged, and nothing is posted.
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.uSDKCallback %s with null callback", getCallerInfo());
        } else {
            // A null error is logged but is still delivered to the callback.
            if (errorConst == null) {
                uSDKLogger.w("CallbackUtils.uSDKCallback %s with null error", getCallerInfo());
            }
            TaskExecutor.getInstance().execute( () -> invokeCallback(callback, errorConst));
        }
    }

    private static void invokeCallback(IuSDKCallback callback, uSDKErrorConst errorConst) {
        callback.onCallback(errorConst);
    }
}
