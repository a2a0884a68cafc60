/*
 * Identifies which layer emitted a trace node; parse maps null or unrecognized names to APP.
 */
package com.galdarix.uhome.trace.span;

public enum TraceSystem {
    APP, USDK, MODULE;

    public static TraceSystem parse(String name) {
        TraceSystem sys;
        try {
            sys = valueOf(name);
        } catch (Exception e) {
            sys = APP;
        }

        return sys;
    }
}
