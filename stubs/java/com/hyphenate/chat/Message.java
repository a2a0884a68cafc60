// Stand-in for the Hyphenate kefu SDK's Message (the chat service can't be had): a text message with attributes and attached contents.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.model.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message {
    private final String text;
    private final String to;
    // Messages this app creates are outgoing, so they are never unread; received messages are not simulated.
    private final boolean unread;
    private final Map<String, Object> attributes = new HashMap<>();
    private final List<Content> contents = new ArrayList<>();

    private Message(String text, String to, boolean unread) {
        this.text = text;
        this.to = to;
        this.unread = unread;
    }

    public static Message createTxtSendMessage(String content, String to) {
        return new Message(content, to, false);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void addContent(Content content) {
        contents.add(content);
    }

    String getTo() {
        return to;
    }

    boolean isUnread() {
        return unread;
    }
}
