/*
 * Stand-in for the chat SDK's message manager (see com.hyphenate.EMCallBack): keeps the messages
 * sent in this process.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {

    private final List<EMMessage> messages = new ArrayList<>();

    public synchronized void sendMessage(EMMessage message) {
        messages.add(message);
    }

    public void loadAllConversations() {
    }
}
