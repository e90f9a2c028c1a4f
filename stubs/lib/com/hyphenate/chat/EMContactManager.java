/*
 * Stand-in for the chat SDK's contact manager (see com.hyphenate.EMCallBack): friend requests
 * accepted or declined by the signed-in user.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

    /** user -> friends */
    private final Map<String, List<String>> friends = new HashMap<>();

    public synchronized void acceptInvitation(String user) {
        String me = EMClient.getInstance().getCurrentUser();
        friends.computeIfAbsent(me, k -> new ArrayList<>()).add(user);
        friends.computeIfAbsent(user, k -> new ArrayList<>()).add(me);
    }

    /**
     * Does nothing here; the SDK sends the refusal.
     */
    public void declineInvitation(String user) {
    }
}
