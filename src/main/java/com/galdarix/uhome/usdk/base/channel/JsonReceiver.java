/*
 * A single-method sink that is handed the raw JSON string of each delivered message.
 */
package com.galdarix.uhome.usdk.base.channel;

/**
 * Receives the JSON text of each message that the native layer delivers.
 */
public interface JsonReceiver {
    void onReceive(String json);
}
