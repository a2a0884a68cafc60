/*
 * Wraps an ICallback so that its success or failure runs on TaskExecutor, and drops the wrapped
 * callback after the first delivery.
 */
package com.galdarix.uhome.usdk.support;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class CallbackWrapper<R> implements ICallback<R> {


    public CallbackWrapper(ICallback<R> callback) {
        this.callback = callback;
    }
    @Override
    public void onSuccess(R result) {
        postSuccess(result);
    }
    @Override
    public void onFailure(uSDKError error) {
        postFailure(error);
    }
    private void postSuccess(R result) {
        TaskExecutor.getInstance().execute( () -> deliverSuccess(result));
    }
    private void deliverSuccess(R result) {
        // After one delivery, callback is set to null, so a later success or failure is ignored. A
        // wrapper built with null never delivers anything.
        if (callback != null) {
            callback.onSuccess(result);
            callback = null;
        }
    }
    private void postFailure(uSDKError error){
        TaskExecutor.getInstance().execute( () -> deliverFailure(error));
    }
    private void deliverFailure(uSDKError error) {
        if (callback != null) {
            callback.onFailure(error);
            callback = null;
        }
    }
    /**
     * Protected so that subclasses can reach or clear the wrapped callback.
     */
    protected ICallback<R> callback;
}
