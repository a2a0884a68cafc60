// Stand-in for the Hyphenate kefu SDK's ChatManager (the chat service can't be had): keeps one Conversation per id and stores sent messages in it.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class ChatManager {
    private static final int ERROR_NOT_LOGGED_IN = 3;

    private final Map<String, Conversation> conversations = new HashMap<>();

    ChatManager() {
    }

    public synchronized Conversation getConversation(String id) {
        Conversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new Conversation();
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public void sendMessage(Message message, Callback callback) {
        if (!ChatClient.getInstance().isLoggedInBefore()) {
            callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        // The message is only stored locally before success is reported; the Hyphenate SDK sends
        // it to the chat service.
        getConversation(message.getTo()).addMessage(message);
        callback.onSuccess();
    }
}
