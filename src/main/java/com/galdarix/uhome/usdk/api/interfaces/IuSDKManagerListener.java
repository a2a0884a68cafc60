/*
 * A session-level listener, where onSessionException gets the token of the session concerned.
 */
package com.galdarix.uhome.usdk.api.interfaces;

/**
 * Session events of the uSDK: an invalid session and business messages from the cloud.
 */
public interface IuSDKManagerListener {
    void onSessionException(String token);

    void onBusinessMessage(String message);
}
