/*
 * Adds onTrueResp beside the inherited BasicRespCallback method, so an implementation can tell a
 * real reply apart from any other outcome.
 */
package com.galdarix.uhome.usdk.base.api;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Request callback that, besides onResp, is given the response only when the native layer really
 * answered with the registered response type (never for a timeout).
 */
public interface TrueResponseCallback extends BasicRespCallback {

    void onTrueResp(BasicResp basicResp);
}
