/*
 * A callback whose only argument is the error constant, so that value is the whole outcome; the
 * type and its method both carry ApiAnnotation.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

/**
 * Result of a uSDK call that returns nothing but its outcome.
 */
@ApiAnnotation
public interface IuSDKCallback {
    @ApiAnnotation
    void onCallback(uSDKErrorConst result);
}
