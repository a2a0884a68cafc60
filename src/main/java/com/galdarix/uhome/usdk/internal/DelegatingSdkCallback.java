/*
 * Package-private base that forwards an SDK result code to a wrapped callback and silently drops
 * it when no delegate was given; the subclasses shown add only an @Async marker.
 */
package com.galdarix.uhome.usdk.internal;

import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

class DelegatingSdkCallback implements IuSDKCallback {

    private IuSDKCallback delegate;

    DelegatingSdkCallback(final IuSDKCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCallback(final uSDKErrorConst error) {
        if (this.delegate != null) {
            this.delegate.onCallback(error);
        }
    }
}
