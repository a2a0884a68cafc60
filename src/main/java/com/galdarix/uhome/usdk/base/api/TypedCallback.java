package com.galdarix.uhome.usdk.base.api;

/**
 * 描述：请求回调接口，用于获取结果。
 **/
public interface TypedCallback<T> {

    /**
     * 描述：请求回调接口，用于获取结果。
     *
     * @param commonResult 结果集。
     */
    void onCallback(CommonResult<T> commonResult);
}
