/*
 * Keeps a room's members in a list guarded by the room's own lock, and sends chat lines and join
 * or leave notices to them. Code outside the lock gets copies from getUsers, so sending walks a
 * snapshot while users join or leave. sendMessage prunes stale members first, so only users who
 * are online and still point at this room get the formatted line.
 */
package com.Quarilor.CMI.Modules.ChatFormat;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * A chat room of the chat command: what its users say goes to the room's users only.
 */
public class ChatRoom {

    private final String chatName;
    /**
     * Guarded by this and touched only by the synchronized methods; addUser keeps each user in it
     * at most once.
     */
    private final List<CMIUser> users = new ArrayList<>();

    public ChatRoom(String chatName) {
	this.chatName = chatName;
    }

    public String getChatName() {
	return chatName;
    }

    public synchronized List<CMIUser> getUsers() {
	return new ArrayList<>(users);
    }

    synchronized void addUser(CMIUser user) {
	if (!users.contains(user))
	    users.add(user);
    }

    synchronized void removeUser(CMIUser user) {
	users.remove(user);
    }

    /**
     * Drops users who are offline or have since moved to another room.
     */
    public synchronized void cleanOldUsers() {
	// Membership is checked by identity: a user whose getChatRoom returns another room, or null,
	// is dropped.
	users.removeIf(one -> !one.isOnline() || one.getChatRoom() != this);
    }

    public void informJoin(CMIUser user) {
	inform(user, "joinedInfo");
    }

    public void informLeave(CMIUser user) {
	inform(user, "leftInfo");
    }

    private void inform(CMIUser user, String key) {
	Snd snd = new Snd().setSender(user).setTarget(user);
	// Walks a copy, so a user leaving during the loop does not disturb it. The subject user is
	// skipped, so they get no notice of their own join or leave.
	for (CMIUser one : getUsers())
	    if (one != user && one.isOnline())
		CMI.getInstance().info("chat", one.getPlayer(false), key, snd, "[chatRoomName]", chatName);
    }

    /**
     * Shows a message in the room's format to each online user of the room.
     */
    public void sendMessage(CMIUser from, String message) {
	cleanOldUsers();
	// The sender fills both the sender and target placeholders of the format.
	Snd snd = new Snd().setSender(from).setTarget(from);
	for (CMIUser one : getUsers()) {
	    Player player = one.getPlayer(false);
	    CMI.getInstance().sendMessage(player, CMI.getInstance().getIM("chat", "format", snd, "[chatRoomName]", chatName, "[message]", message));
	}
    }
}
