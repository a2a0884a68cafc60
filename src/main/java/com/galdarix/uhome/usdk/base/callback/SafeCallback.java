/*
 * Wraps an ErrorCallback so that onCallback can be called even when no callback was supplied, and
 * forwards the result unchanged otherwise.
 */
package com.galdarix.uhome.usdk.base.callback;

import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

@Async
public class SafeCallback implements ErrorCallback {

    private ErrorCallback callback;

    public SafeCallback(ErrorCallback cb) {
        callback = cb;
    }

    @Override
    public void onCallback(ErrorConst result) {
        if (callback != null) {
            callback.onCallback(result);
        }
    }
}
