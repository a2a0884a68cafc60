// Stand-in for the Hyphenate kefu SDK's QueueIdentityInfo (the chat service can't be had): names the agent queue a chat is routed to.
package com.hyphenate.helpdesk.model;

public class QueueIdentityInfo implements Content {
    private String queueName;

    QueueIdentityInfo() {
    }

    public QueueIdentityInfo queueName(String queueName) {
        this.queueName = queueName;
        return this;
    }

    /** The queue name, as the chat screen receives it. */
    @Override
    public String toString() {
        return queueName;
    }
}
