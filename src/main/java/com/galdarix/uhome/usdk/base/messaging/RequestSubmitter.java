/*
 * Singleton entry point for sending requests; each send passes straight to
 * MessageCommunication.sendRequest. The two-argument send uses a default timeout of 5, which
 * sendRequest treats as seconds, giving 5000 ms. The communication singleton is fetched when this
 * singleton is first created.
 */
package com.galdarix.uhome.usdk.base.messaging;

import com.galdarix.uhome.usdk.base.api.BasicRespCallback;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class RequestSubmitter {

    private MessageCommunication communication = MessageCommunication.getInstance();

    private RequestSubmitter(){

    }

    public static RequestSubmitter getInstance(){

        return RequestSubmitterHolder.INSTANCE;
    }

    private static class RequestSubmitterHolder {

        private static RequestSubmitter INSTANCE = new RequestSubmitter();

    }

    public void send(BasicReq request, int timeoutSecond, BasicRespCallback bridgeRespCallback){

        communication.sendRequest(request, timeoutSecond, bridgeRespCallback);

    }

    public void send(BasicReq request, BasicRespCallback bridgeRespCallback){

        send(request, 5, bridgeRespCallback);

    }
}
