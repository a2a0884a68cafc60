/*
 * Makes trace ids from random UUIDs, one new id for each call.
 */
package com.galdarix.uhome.trace.util;

import java.util.UUID;

/**
 * Generates the id shared by all nodes of one trace.
 */
public class TraceIdGenerator {

    /**
     * @return a new random trace id, 32 hex digits without dashes.
     */
    public static String generate() {
        // Removing the four dashes from the 36-character UUID text leaves 32 characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
