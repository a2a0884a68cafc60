/*
 * Marks a DelegatingSdkCallback with the default @Async annotation while forwarding results
 * unchanged to the wrapped callback.
 */
package com.galdarix.uhome.usdk.internal;

import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.base.callback.Async;

@Async
public class SdkCallback extends DelegatingSdkCallback {

    public SdkCallback(final IuSDKCallback delegate) {
        super(delegate);
    }
}
