/*
 * Defines what a bind reports back: progress steps carrying a device id and a user id, then either
 * the result or a uSDKError.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * Result of binding a device: progress steps, then the bound device or the error.
 */
public interface IBindResultCallback<T> extends ICallback<T> {
    void notifyProgress(BindProgress progress, String devId, String uplusId);

    void onSuccess(T result);

    void onFailure(uSDKError error);
}
