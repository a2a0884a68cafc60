/*
 * Abstract base for bind requests, holding the trace node and timeout every request type shares;
 * its self-typed Builder lets subclass builders chain these setters and still get their own type
 * back.
 */
package com.galdarix.uhome.usdk.smartdev.bind;

import com.galdarix.uhome.trace.api.TraceNode;

public abstract class BindRequest {
    private TraceNode traceNode;
    private int timeout;

    protected TraceNode getTraceNode() {
        return traceNode;
    }

    public int getTimeout() {
        return timeout;
    }

    public BindRequest(TraceNode traceNode, int timeout) {
        this.traceNode = traceNode;
        this.timeout = timeout;
    }

    protected static abstract class Builder<B extends Builder<B>> {

        /**
         * Used as 90 unless withTimeout overrides it; traceNode likewise stays null unless set.
         */
        int timeout = 90;
        TraceNode traceNode = null;
        public Builder() {
        }

        public B withTimeout(int timeout) {
            this.timeout = timeout;
            return (B) this;
        }

        public B withTraceNode(TraceNode traceNode) {
            this.traceNode = traceNode;
            return (B) this;
        }

    }
}
