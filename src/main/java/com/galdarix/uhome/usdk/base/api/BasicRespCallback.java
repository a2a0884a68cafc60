package com.galdarix.uhome.usdk.base.api;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * 描述：请求回调接口，用于获取Json格式的结果。
 *
 */
public interface BasicRespCallback {

    /**
     * 描述：请求回调接口，用于获取结果。
     *
     * @param basicResp 用于获取返回的Json结果，该结果将会被封装到一个实体中。
     */
    void onResp(BasicResp basicResp);
}
