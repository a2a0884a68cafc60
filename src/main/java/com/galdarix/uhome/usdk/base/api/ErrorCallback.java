package com.galdarix.uhome.usdk.base.api;

/**
 * Receives an ErrorConst describing a problem reported by the uSDK; registered through
 * ApiManager.setCallback.
 */
public interface ErrorCallback {

    /**
     * 描述：错误回调接口，用于获取当前uSDK出现的问题。
     *
     * @param errorConst 描述错误的错误类型。
     */
    void onCallback(ErrorConst errorConst);
}
