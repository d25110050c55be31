/*
 * Two listeners that hand their work to CMIUser and ChatFormatManager. On join, the display name
 * and name plate are refreshed. On chat, a line is either sent to the user's chat room or given
 * its group format.
 */
package com.Quarilor.CMI.Modules.ChatFormat;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Public chat: a player in a chat room talks to the room only; everyone else's line gets the
 * chat format of their group. A joining player gets the nick name.
 */
public class ChatFormatListener implements Listener {

    private final CMI plugin;

    public ChatFormatListener(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * A joining player shows under the nick name, before anyone is told of the join, and gets the
     * name plate.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());
	// With no user there is nothing to restore.
	if (user == null)
	    return;
	if (user.getNickName() != null)
	    user.updateDisplayName(true);
	// Skipped when team management is disabled in Config, and when the user has no prefix, suffix
	// or glow to apply.
	if (!Config.DisableTeamManagement && (user.getNamePlatePrefix() != null || user.getNamePlateSuffix() != null || user.getGlow() != null))
	    user.reaplyNamePlate();
    }

    /**
     * HIGH runs after the LOW-priority checks in MuteListener, and ignoreCancelled means a line
     * refused there is never routed or formatted.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());
	if (user == null)
	    return;
	if (user.getChatRoom() != null) {
	    // Cancelled so the room line does not also go to public chat.
	    event.setCancelled(true);
	    user.getChatRoom().sendMessage(user, event.getMessage());
	    return;
	}
	plugin.getChatFormatManager().applyFormat(event);
    }
}
