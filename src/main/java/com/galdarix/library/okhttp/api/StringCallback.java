/*
 * Reads the whole response body as text, decoded with the charset okhttp takes from the
 * Content-Type header.
 */
package com.galdarix.library.okhttp.api;

import okhttp3.Response;

/**
 * Hands the body on as a String.
 */
public abstract class StringCallback extends NetworkCallback {

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
