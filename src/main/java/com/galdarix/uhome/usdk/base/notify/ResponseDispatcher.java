/*
 * Delivers a response to the request registered under the same sn.
 */
package com.galdarix.uhome.usdk.base.notify;

import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 *
 * 响应分发器
 */

public class ResponseDispatcher {

    public static ResponseDispatcher getInstance() {

        return ResponseDispatcherHolder.INSTANCE;
    }

    private static class ResponseDispatcherHolder {

        public static final ResponseDispatcher INSTANCE = new ResponseDispatcher();

    }

    private ResponseDispatcher() {
    }

    public void onResponse(BasicResp resp) {
        // takeRequest removes the entry, so a duplicate or late response for the same sn finds
        // null and is dropped.
        BasicReq request = RequestRegistry.getInstance().takeRequest(resp.getSn());
        if (request != null) {
            // The response is set before notifyAll, so a thread woken on the request's monitor can
            // read it.
            request.setResponse(resp);

            synchronized (request) {
                request.notifyAll();
            }
        }
    }
}
