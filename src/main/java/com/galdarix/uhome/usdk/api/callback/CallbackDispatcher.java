/*
 * Delivers one result to an ICallback on the TaskExecutor instead of the caller's thread. It calls
 * onSuccess when the error matches RET_USDK_OK and onFailure otherwise. After the first dispatch
 * the callback reference is dropped, so any later deliveries are ignored.
 */
package com.galdarix.uhome.usdk.api.callback;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class CallbackDispatcher<T> {

    private ICallback<T> callback;

    public CallbackDispatcher(ICallback<T> callback) {
        this.callback = callback;
    }

    public void deliver(uSDKError error, T result) {
        postResult(error, result);
    }

    public void deliverError(uSDKError error) {
        postResult(error, null);
    }

    public boolean hasCallback() {
        return this.callback != null;
    }

    private void postResult(final uSDKError error, final T response) {
        TaskExecutor.getInstance().execute(() -> dispatchResult(error, response));
    }

    private void dispatchResult(final uSDKError error, final Object response) {
        if (callback == null) {
            return;
        }
        // The error must not be null: a null error throws inside the executor task and no callback
        // method is called.
        if (error.matches(ErrorConst.RET_USDK_OK)) {
            callback.onSuccess((T) response);
        } else {
            callback.onFailure(error);
        }
        callback = null;
    }
}
