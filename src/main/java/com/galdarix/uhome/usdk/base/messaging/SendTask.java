/*
 * Drains MessageCommunication's request queue, calling sendToNative on each request until
 * pollRequest returns null. A failure on one request, such as a nonzero native result, is only
 * logged here and draining continues with the next, so the failure never reaches the listener's
 * onSendError.
 */
package com.galdarix.uhome.usdk.base.messaging;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.json.BasicReq;

import java.util.concurrent.Callable;

public class SendTask<T> implements Callable<T> {

    private MessageCommunication communication;

    public SendTask(MessageCommunication communication) {
        this.communication = communication;
    }

    @Override
    public T call() throws Exception {
        BasicReq packet;

        while ((packet = communication.pollRequest()) != null) {

            try {
                communication.sendToNative(packet);
            } catch (Exception e) {
                uSDKLogger.e("SendMsgTrigger [%s] exception,Exception [%s]", packet, StringUtil.exception2String(e));
            }
        }

        return null;
    }
}
