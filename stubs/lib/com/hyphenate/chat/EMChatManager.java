/*
 * Stand-in for the chat SDK's message manager (see com.hyphenate.EMCallBack): every user's
 * conversations in this process. A group message goes into the conversation of each member, a
 * message to a user into the sender's and the receiver's; it is unread for all but the sender.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

    /** user -> (conversation id -> conversation) */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();

    /**
     * Unlike the SDK, which sends through its server, this delivers at once within this process.
     */
    public void sendMessage(EMMessage message) {
        String from = message.getFrom();
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            deliver(from, message.getTo(), EMConversation.EMConversationType.Chat, message);
            if (!message.getTo().equals(from)) {
                deliver(message.getTo(), from, EMConversation.EMConversationType.Chat, message);
            }
        } else {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(message.getTo());
            if (group == null) {
                return;
            }
            EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.ChatRoom
                    ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.GroupChat;
            for (String user : group.everyone()) {
                deliver(user, message.getTo(), type, message);
            }
        }
    }

    private synchronized void deliver(String user, String conversationId, EMConversation.EMConversationType type,
                                      EMMessage message) {
        if (user == null) {
            return;
        }
        Map<String, EMConversation> own = conversations.computeIfAbsent(user, k -> new LinkedHashMap<>());
        EMConversation conversation = own.get(conversationId);
        if (conversation == null) {
            conversation = new EMConversation(conversationId, type);
            own.put(conversationId, conversation);
        }
        conversation.add(message, !user.equals(message.getFrom()));
    }

    /** The signed-in user's conversations, by id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> own = conversations.get(EMClient.getInstance().getCurrentUser());
        return own == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<>(own);
    }

    /** The signed-in user's conversation with a user or in a group, or null. */
    public synchronized EMConversation getConversation(String id) {
        return getAllConversations().get(id);
    }

    /** Drops the signed-in user's conversation; its messages go with it here either way. */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        Map<String, EMConversation> own = conversations.get(EMClient.getInstance().getCurrentUser());
        return own != null && own.remove(id) != null;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Empty, unlike the SDK, which reads stored conversations into memory; here they exist only in
     * memory.
     */
    public void loadAllConversations() {
    }
}
