/*
 * Holds the outcome of an asynchronous call as a result value of the generic type plus a
 * uSDKError, each set and read independently of the other.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * 异步API接口结果数据封装类
 *
 * @param <RESULT> 接口小数据
 */
@SuppressWarnings("unused")
public class OperationResult<RESULT> {

    private RESULT result;

    private uSDKError error;

    public void setError(uSDKError error) {
        this.error = error;
    }

    public uSDKError getError() {
        return error;
    }

    public RESULT getResult() {
        return result;
    }

    public void setResult(RESULT result) {
        this.result = result;
    }

}
