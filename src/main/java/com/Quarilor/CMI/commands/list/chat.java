/*
 * Handles the chat-room command for a player. The first argument is either a leave keyword,
 * "list", or a room name that may also be a player name. Leaving notifies the room and detaches
 * the user. Listing prints the room's members. Any other argument joins that room and, if the name
 * belongs to an online user, sends that user a clickable invite. Message templates registered in
 * getExtra are looked up by key in perform, with bracketed placeholders filled from the key/value
 * pairs passed there.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class chat implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        config.get("joined", "&eJoined chat room: &7[chatRoomName]");
	config.get("joinedInfo", "&e[playerDisplayName] &7joined chat room");
	config.get("left", "&eLeft &7[chatRoomName] &echat room");
	config.get("leftInfo", "&e[playerDisplayName] &7left chat room");
	config.get("invite", "&6[playerDisplayName] &einvites you to join chat room: &7[chatRoomName]");
	config.get("format", "&3|&7[chatRoomName]&3| &6[playerDisplayName]: &r[message]");
	config.get("nobody", "&4Nobody is in chat room");
	config.get("list", "&e[chatRoomName]&e: &7[list]");
    }

    // chat [chat name] | ?

    @Override
    @CAnnotation(
	    priority = 48,
	    info = "&eChat with target player through public messages",
	    args = "[chatRoomName/leave/list]",
	    tab = "chatRoomName%%leave%%list",
	    explanation = {},
	    regVar = { 1 },
	    consoleVar = 666,
	    others = false
	    )
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	// perform relies on the sender being a player; the cast is made before anything else.
	Player player = (Player) sender;

	String chatRoomName = args[0];
	CMIUser u = plugin.getPlayerManager().getUser(player);

	// "off" and "leave" both leave. The leave message is sent only when the user was in a room,
	// but leaveChatRoom runs either way.
	if (chatRoomName.equalsIgnoreCase("off") || chatRoomName.equalsIgnoreCase("leave")) {
	    Snd s = new Snd();
	    s.setSender(player);
	    s.setTarget(player);

	    // The notice and the room name are both read while the user is still in the room, so they
	    // must run before leaveChatRoom.
	    if (u.getChatRoom() != null) {
		u.getChatRoom().informLeave(u);
		plugin.info(this, sender, "left", "[chatRoomName]", u.getChatRoom().getChatName(), s);
	    }
	    u.leaveChatRoom();
	    return true;
	}

	if (chatRoomName.equalsIgnoreCase("list")) {
	    // Listing outside a room returns false instead of printing anything.
	    if (u.getChatRoom() == null) {
		return false;
	    }

	    String info = "";
	    // Old users are cleaned out first so that they are not listed.
	    u.getChatRoom().cleanOldUsers();
	    for (CMIUser pl : u.getChatRoom().getUsers()) {
		if (!info.isEmpty()) {
		    info += plugin.getMsg(LC.info_ListSpliter);
		}
		// Members who are online and visible to the sender get &7, all others &8, so hidden
		// players look offline. For example, visible Alex and hidden Sam give "&7Alex", the
		// splitter, then "&8Sam".
		info += (pl.isOnline() && player.canSee(pl.getPlayer()) ? "&7" : "&8") + pl.getName();
	    }

	    plugin.info(this, sender, "list", "[list]", info, "[chatRoomName]", u.getChatRoom().getChatName());
	    return true;
	}

	// The room name is also looked up as a user name, so naming a player both joins a room of that
	// name and invites them.
	CMIUser targetUser = plugin.getPlayerManager().getUser(chatRoomName);
	if (targetUser != null) {
	    // The join is refused if the target is offline, BungeeCord mode is on, and the target is
	    // not on another server. It is also refused if the target is online but hidden from the
	    // sender. Both cases return null rather than true or false.
	    if ((!targetUser.isOnline() && plugin.getBungeeCordManager().isBungeeCord() && !plugin.getBungeeCordManager().isPlayerOnAnotherServer(chatRoomName)) ||
		    (targetUser.isOnline() && !player.canSee(targetUser.getPlayer()))) {
		plugin.sendMessage(sender, LC.info_NotOnline);
		return null;
	    }
	}

	// getChatRoom is only used after joinChatRoom, which supplies the room that informJoin and the
	// messages read.
	plugin.getChatFormatManager().joinChatRoom(u, chatRoomName);
	u.getChatRoom().informJoin(u);

	Snd s = new Snd();
	s.setSender(player);
	// targetUser is null when the room name matches no user.
	s.setTarget(targetUser);

	plugin.info(this, sender, "joined", "[chatRoomName]", u.getChatRoom().getChatName(), s);

	// The invite goes only to an online target. Sender and target are swapped from the join
	// message before it is built. Its click reruns this command, named from the class, with the
	// room name.
	if (targetUser != null && targetUser.isOnline()) {

	    s.setTarget(player);
	    s.setSender(targetUser);

	    RawMessage rm = new RawMessage();
	    rm.add(plugin.getIM(this, "invite", "[chatRoomName]", u.getChatRoom().getChatName(), s), plugin.getMsg(LC.info_Click),
		    plugin.getCommandManager().getLabel() + " " + chat.class.getSimpleName() + " " + u.getChatRoom().getChatName());
	    rm.show(targetUser.getPlayer());
	}
	return true;
    }
}
