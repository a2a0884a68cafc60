/*
 * Transport of a ReqModel, one method per HTTP verb plus a picture download, each reporting
 * through the IAccountListener it is given.
 */
package com.galdarix.uhome.account.api.interfaces;

import com.galdarix.uhome.account.model.ReqModel;

/**
 * HTTP transport of the account requests; uRequestFactory hands each request to one of these.
 */
public interface IRequest {

    void httpsPost(ReqModel reqModel, IAccountListener uiListener);

    void httpsGet(ReqModel reqModel, IAccountListener uiListener);

    void httpsDelete(ReqModel reqModel, IAccountListener uiListener);

    /**
     * Sends the request and reports the reply body as bytes (a picture).
     */
    void sendRequestPic(ReqModel reqModel, IAccountListener uiListener);
}
