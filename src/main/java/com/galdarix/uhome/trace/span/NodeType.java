/*
 * Names the four points of a call at which a trace node is recorded.
 */
package com.galdarix.uhome.trace.span;

/**
 * Type of a trace node: client send (CS), client receive (CR), server receive (SR) and server
 * send (SS).
 */
public enum NodeType {
    CS, CR, SR, SS
}
