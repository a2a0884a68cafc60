// Stand-in for the Hyphenate kefu SDK's Conversation (the chat service can't be had): the messages kept for one chat id.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final List<Message> messages = new ArrayList<>();

    Conversation() {
    }

    synchronized void addMessage(Message message) {
        messages.add(message);
    }

    public synchronized int unreadMessagesCount() {
        int count = 0;
        for (Message message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }
}
