/*
 * Unchecked exception that wraps a uSDKError, so a caller further up can read it back through
 * getError.
 */
package com.galdarix.uhome.config.exception;

import com.galdarix.uhome.usdk.base.api.uSDKError;

public class UsdkErrorException extends IllegalArgumentException {

    private uSDKError error;

    public UsdkErrorException(uSDKError error){
        this.error = error;
    }

    public uSDKError getError() {
        return error;
    }
}
