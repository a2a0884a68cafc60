/*
 * Checked exception that wraps a uSDKError; its message is the error's toString, or an empty
 * string when the error is null.
 */
package com.galdarix.uhome.usdk.base.error;

import com.galdarix.uhome.usdk.base.api.uSDKError;

public class UsdkException extends Exception {

    private final uSDKError error;

    public UsdkException(uSDKError error) {
        super(null == error ? "" : error.toString());
        this.error = error;
    }

    public uSDKError getError() {
        return error;
    }

}
