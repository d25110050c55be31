package com.Quarilor.CMI.Modules.ChatFormat;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Public chat: a player in a chat room talks to the room only; everyone else's line gets the
 * chat format of their group.
 */
public class ChatFormatListener implements Listener {

    private final CMI plugin;

    public ChatFormatListener(CMI plugin) {
	this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());
	if (user == null)
	    return;
	if (user.getChatRoom() != null) {
	    event.setCancelled(true);
	    user.getChatRoom().sendMessage(user, event.getMessage());
	    return;
	}
	plugin.getChatFormatManager().applyFormat(event);
    }
}
