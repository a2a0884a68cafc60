/*
 * Reads the whole response body into memory as a byte array, which becomes the result passed to
 * onResponse.
 */
package com.galdarix.library.okhttp.api;

import okhttp3.Response;

/**
 * Hands the body on as bytes.
 */
public abstract class BytesCallback extends NetworkCallback {

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        return response.body().bytes();
    }
}
