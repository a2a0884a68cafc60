/*
 * A three-step lifecycle state with a lookup by name.
 */
package com.galdarix.uhome.usdk.api;

/**
 * State of the uSDK, from unstarted through starting to started.
 */
public enum uSDKState {
    STATE_UNSTART,
    STATE_STARTING,
    STATE_STARTED;

    /**
     * @return the state of that name, or STATE_UNSTART
     */
    public static uSDKState getInstance(String name) {
        // Any name that valueOf rejects, including null, falls back to STATE_UNSTART instead of
        // throwing.
        try {
            return valueOf(name);
        } catch (Exception e) {
            return STATE_UNSTART;
        }
    }
}
