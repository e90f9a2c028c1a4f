/*
 * Stand-in for the chat SDK's group manager (see com.hyphenate.EMCallBack): the groups of this
 * process with their invitations and applications, and the listeners told of what happens to the
 * signed-in user. What happens to a user who is not signed in waits until that user signs in.
 */
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite,
        EMGroupStylePrivateMemberCanInvite,
        EMGroupStylePublicJoinNeedApproval,
        EMGroupStylePublicOpenJoin
    }

    public static class EMGroupOptions {
        public int maxUsers = 200;
        public EMGroupStyle style = EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
    }

    private interface Event {
        void tell(EMGroupChangeListener listener);
    }

    final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private final List<EMGroupChangeListener> listeners = new ArrayList<>();
    /** "groupId/invitee" -> inviter */
    private final Map<String, String> invitations = new HashMap<>();
    /** "groupId/applicant", waiting for the owner */
    private final List<String> applications = new ArrayList<>();
    /** user -> events waiting for that user to sign in */
    private final Map<String, List<Event>> pending = new HashMap<>();
    private int nextId = 1;

    public synchronized void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    private String me() throws HyphenateException {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            throw new HyphenateException(201, "User is not logged in");
        }
        return user;
    }

    private synchronized EMGroup existing(String groupId) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(600, "Group does not exist");
        }
        return group;
    }

    /** Tells the listeners now when the user is signed in, else when the user signs in. */
    private void tell(String user, Event event) {
        List<EMGroupChangeListener> now;
        synchronized (this) {
            if (!user.equals(EMClient.getInstance().getCurrentUser())) {
                pending.computeIfAbsent(user, k -> new ArrayList<>()).add(event);
                return;
            }
            now = new ArrayList<>(listeners);
        }
        for (EMGroupChangeListener listener : now) {
            event.tell(listener);
        }
    }

    void signedIn(String user) {
        List<Event> events;
        synchronized (this) {
            events = pending.remove(user);
        }
        if (events != null) {
            for (Event event : events) {
                tell(user, event);
            }
        }
    }

    /**
     * desc and option (maxUsers, style) are ignored, so every group behaves alike; the SDK sends
     * them to the server, where the style decides who may invite or join.
     */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason,
                               EMGroupOptions option) throws HyphenateException {
        String owner = me();
        EMGroup group;
        synchronized (this) {
            group = new EMGroup(System.currentTimeMillis() + "" + nextId++, groupName, owner);
            groups.put(group.getGroupId(), group);
        }
        inviteUser(group.getGroupId(), allMembers, reason);
        return group;
    }

    /**
     * Reads memory only; the SDK fetches this list from the server.
     */
    public synchronized List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        return getAllGroups(me());
    }

    /** The signed-in user's groups. */
    public synchronized List<EMGroup> getAllGroups() {
        return getAllGroups(EMClient.getInstance().getCurrentUser());
    }

    private List<EMGroup> getAllGroups(String user) {
        List<EMGroup> joined = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            if (group.hasMember(user)) {
                joined.add(group);
            }
        }
        return joined;
    }

    /**
     * Empty here because the groups exist only in memory; the SDK loads the saved groups from its
     * local database.
     */
    public void loadAllGroups() {
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        return existing(groupId);
    }

    /** One of the signed-in user's groups, or null. */
    public synchronized EMGroup getGroup(String groupId) {
        EMGroup group = groups.get(groupId);
        return group != null && group.hasMember(EMClient.getInstance().getCurrentUser()) ? group : null;
    }

    /**
     * Any signed-in user may invite here, member or not, whatever the group's style; in the SDK
     * the server enforces who may invite.
     */
    public void inviteUser(String groupId, String[] users, String reason) throws HyphenateException {
        final String inviter = me();
        final EMGroup group = existing(groupId);
        for (String user : users) {
            synchronized (this) {
                if (group.hasMember(user)) {
                    continue;
                }
                invitations.put(groupId + "/" + user, inviter);
            }
            tell(user, l -> l.onInvitationReceived(groupId, group.getGroupName(), inviter, reason));
        }
    }

    public void acceptInvitation(String groupId, String inviter) throws HyphenateException {
        final String me = me();
        EMGroup group = existing(groupId);
        String from;
        synchronized (this) {
            from = invitations.remove(groupId + "/" + me);
            if (from == null) {
                throw new HyphenateException(601, "No invitation to this group");
            }
            if (!group.hasMember(me)) {
                group.members.add(me);
            }
        }
        tell(from, l -> l.onInvitationAccepted(groupId, me, ""));
    }

    public void declineInvitation(String groupId, String inviter, String reason) throws HyphenateException {
        final String me = me();
        String from;
        synchronized (this) {
            from = invitations.remove(groupId + "/" + me);
        }
        if (from != null) {
            tell(from, l -> l.onInvitationDeclined(groupId, me, reason));
        }
    }

    public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
        final String me = me();
        final EMGroup group = existing(groupId);
        synchronized (this) {
            if (group.hasMember(me)) {
                throw new HyphenateException(602, "Already a member of the group");
            }
            if (!applications.contains(groupId + "/" + me)) {
                applications.add(groupId + "/" + me);
            }
        }
        tell(group.getOwner(), l -> l.onApplicationReceived(groupId, group.getGroupName(), me, reason));
    }

    public void acceptApplication(String applicant, String groupId) throws HyphenateException {
        final String me = me();
        final EMGroup group = existing(groupId);
        synchronized (this) {
            if (!group.getOwner().equals(me)) {
                throw new HyphenateException(603, "Only the owner may accept");
            }
            if (!applications.remove(groupId + "/" + applicant)) {
                throw new HyphenateException(601, "No application to this group");
            }
            group.members.add(applicant);
        }
        tell(applicant, l -> l.onApplicationAccept(groupId, group.getGroupName(), me));
    }

    /**
     * Unlike acceptApplication, this makes no owner check, and an unknown application is not an
     * error; the SDK allows this only to the group's owner or admins.
     */
    public void declineApplication(String applicant, String groupId, String reason) throws HyphenateException {
        final String me = me();
        final EMGroup group = existing(groupId);
        synchronized (this) {
            applications.remove(groupId + "/" + applicant);
        }
        tell(applicant, l -> l.onApplicationDeclined(groupId, group.getGroupName(), me, reason));
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        String me = me();
        EMGroup group = existing(groupId);
        synchronized (this) {
            if (group.getOwner().equals(me)) {
                throw new HyphenateException(603, "The owner cannot leave the group");
            }
            group.members.remove(me);
        }
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        String me = me();
        final EMGroup group = existing(groupId);
        synchronized (this) {
            if (!group.getOwner().equals(me)) {
                throw new HyphenateException(603, "Only the owner may destroy the group");
            }
            groups.remove(groupId);
        }
        for (String member : group.getMembers()) {
            tell(member, l -> l.onGroupDestroyed(groupId, group.getGroupName()));
        }
    }
}
