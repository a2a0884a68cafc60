/*
 * Wraps an ICallback and forwards each success or failure to it unchanged; the @Async marker is
 * all it adds on top of the wrapped callback.
 */
package com.galdarix.uhome.usdk.internal;

import com.galdarix.uhome.usdk.base.callback.Async;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

@Async
public class DelegatingCallback<T> implements ICallback<T> {

    /**
     * Not null-checked, so the delegate must be non-null before any result arrives, or the
     * forwarding call throws.
     */
    private ICallback<T> delegate;

    public DelegatingCallback(ICallback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(final T response) {
        delegate.onSuccess(response);
    }

    @Override
    public void onFailure(final uSDKError error) {
        delegate.onFailure(error);
    }
}
