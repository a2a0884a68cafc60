/*
 * Pairs an int code with any payload for EventBus posts; subscribers tell messages apart by
 * messageCode, such as 2019 for a scan result.
 */
package com.dranonex.framework.eventbus;

/**
 * EventBus message: a code saying what happened and its payload.
 */
public class BaseEventMessage {

    public int messageCode;
    public Object message;

    public BaseEventMessage(int messageCode, Object message) {
        this.messageCode = messageCode;
        this.message = message;
    }
}
