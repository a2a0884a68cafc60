/*
 * Single-method check for whether some deadline has passed.
 */
package com.galdarix.uhome.usdk.timeout;

public interface Timeout {
    boolean isTimeout();
}
