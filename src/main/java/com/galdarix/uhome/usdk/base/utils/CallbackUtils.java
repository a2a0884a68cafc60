/*
 * Delivers results to ICallback and ErrorCallback listeners. Success and failure run inline when
 * already on the main looper and are otherwise posted through TaskExecutor. simpleCallback always
 * posts. A null callback is logged and dropped. A null result or error is logged but still
 * delivered, so listeners must accept null. Each warning is tagged with the caller's file, method
 * and line from getCallerInfo.
 */
package com.galdarix.uhome.usdk.base.utils;

import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class CallbackUtils {

    public static <T> void successCallback(ICallback<T> callback, T result) {
        if (callback == null) {
            // Nothing is invoked here, so the caller gets no signal beyond this log.
            uSDKLogger.w("CallbackUtils.successCallback%s with null callback", getCallerInfo());
        } else {
            if (result == null) {
                uSDKLogger.w("CallbackUtils.successCallback%s with null result", getCallerInfo());
            }
            // A thread without a looper has a null myLooper, which differs from the main looper,
            // so such calls are posted rather than run inline.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                TaskExecutor.getInstance().post(() -> invokeSuccess(callback, result));
            } else {
                callback.onSuccess(result);
            }
        }
    }

    public static <T> void notifySuccess(ICallback<T> callback, T result) {
        // Through this alias, getCallerInfo reports this notifySuccess frame, not the code that
        // called notifySuccess.
        successCallback(callback, result);
    }

    private static void invokeSuccess(ICallback callback, Object result) {
        callback.onSuccess(result);
    }

    public static void failureCallback(ICallback callback, uSDKError error) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.failureCallback%s with null callback", getCallerInfo());
        } else {
            if (error == null) {
                uSDKLogger.w("CallbackUtils.failureCallback%s with null error", getCallerInfo());
            }
            if (Looper.getMainLooper() != Looper.myLooper()) {
                TaskExecutor.getInstance().post(() -> invokeFailure(callback, error));
            } else {
                callback.onFailure(error);
            }
        }
    }

    private static void invokeFailure(ICallback callback, uSDKError error) {
        callback.onFailure(error);
    }

    public static void simpleCallback(ErrorCallback callback, ErrorConst result) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.simpleCallback%s with null callback", getCallerInfo());
        } else {
            if (result == null) {
                uSDKLogger.w("CallbackUtils.simpleCallback%s with null error", getCallerInfo());
            }
            // Unlike the other two methods, this always posts, even from the main thread, so the
            // callback never runs before this method returns.
            TaskExecutor.getInstance().post(() -> invokeSimple(callback, result));
        }
    }

    private static void invokeSimple(ErrorCallback callback, ErrorConst result) {
        callback.onCallback(result);
    }

    protected static String getCallerInfo() {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements != null && stackTraceElements.length >= 3) {
            return String.format("[%s-%s-%s]", stackTraceElements[2].getFileName(),
                    stackTraceElements[2].getMethodName(), stackTraceElements[2].getLineNumber());
        }
        return "";
    }
}
