/*
 * Drains MessageCommunication's incoming queue, passing each packet to handleInComing until
 * pollInComing returns null. An exception from one packet is logged and the loop moves on, so one
 * bad packet does not strand the packets queued behind it. The task always returns null.
 */
package com.galdarix.uhome.usdk.base.messaging;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.json.InComing;

import java.util.concurrent.Callable;

public class ReceiveTask<T> implements Callable<T> {

    private MessageCommunication communication;

    public ReceiveTask(MessageCommunication communication) {
        this.communication = communication;
    }

    @Override
    public T call() throws Exception {
        InComing inComing;

        while ((inComing = communication.pollInComing()) != null) {

            try {
                communication.handleInComing(inComing);
            } catch (Exception e) {
                uSDKLogger.e("ReceiveMsgTrigger exception,Exception [%s]",
                        StringUtil.exception2String(e));
            }
        }

        return null;
    }
}
