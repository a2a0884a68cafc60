/*
 * Three outcomes of an account request; AccountManager also reports its own argument checks
 * through onResponseFailed, before anything is sent.
 */
package com.galdarix.uhome.account.api.interfaces;

import com.galdarix.uhome.account.model.RespCommonModel;

/**
 * Result of an account HTTP request: the reply on success, the server's retCode and retInfo when
 * it refused the request, or a local code when the request did not get through.
 *
 * @param <T> type of the successful reply
 */
public interface IAccountListener<T> {

    void onResponseSuccess(T response);

    void onResponseFailed(RespCommonModel respCommonModel);

    void onHttpError(RespCommonModel respCommonModel);
}
