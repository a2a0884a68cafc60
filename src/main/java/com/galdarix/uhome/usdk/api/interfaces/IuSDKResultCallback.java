/*
 * A generic callback with two methods: onSuccess gets the typed result and onFail gets only the
 * error constant, so each path is handled separately.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

/**
 * Result of a uSDK call: the value on success, else the error.
 */
@ApiAnnotation
public interface IuSDKResultCallback<T> {
    @ApiAnnotation
    void onSuccess(T result);

    @ApiAnnotation
    void onFail(uSDKErrorConst error);
}
