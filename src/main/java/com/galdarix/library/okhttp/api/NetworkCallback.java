/*
 * Callback contract in steps: parseNetworkResponse turns the response into a result off the main
 * thread, then onResponse receives that result, or onError the failure.
 */
package com.galdarix.library.okhttp.api;

import okhttp3.Response;

/**
 * Result of a NetworkManager request, delivered on the main thread: the parsed body on success,
 * the response (null when none came) and the cause on failure.
 */
public abstract class NetworkCallback {

    /**
     * Runs on the network thread, before the body is closed.
     */
    public abstract Object parseNetworkResponse(Response response) throws Exception;

    public abstract void onResponse(Response response, Object result);

    public abstract void onError(Response response, Exception e);
}
