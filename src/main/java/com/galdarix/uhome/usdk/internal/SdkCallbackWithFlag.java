/*
 * Forwards results exactly as SdkCallback does, but is annotated @Async with isAsync set to true.
 */
package com.galdarix.uhome.usdk.internal;

import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.base.callback.Async;

@Async(isAsync = true)
public class SdkCallbackWithFlag extends DelegatingSdkCallback {

    public SdkCallbackWithFlag(final IuSDKCallback delegate) {
        super(delegate);
    }
}
