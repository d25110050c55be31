/*
 * Handles a player's first join. It marks their user record for a delayed save and, when the
 * first-join message is enabled, broadcasts a localized welcome filled with PlaceholderAPI values.
 */
package com.Quarilor.CMI.AllListeners;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.Locale.LC;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class FirstJoinListener implements Listener {

    CMI plugin;

    public FirstJoinListener(CMI plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlayerFirstLogin(PlayerJoinEvent event) {
	Player player = event.getPlayer();
	// Only players joining for the first time
	if (player.hasPlayedBefore()) {
	    return;
	}
	// This runs before the message check, so the save is queued even when the welcome is turned
	// off.
	plugin.getPlayerManager().getUser(player).addForDelayedSave();
	if (!plugin.getConfigManager().FirstJoinMessageUse)
	    return;
	Snd snd = new Snd().setSender(event.getPlayer()).setTarget(event.getPlayer());
	// Both name spellings are filled, along with the stored user total and the current online
	// count.
	String msg = plugin.getMsg(LC.info_FirstJoin, snd, "[playername]", player.getName(), "[playerName]", player.getName() ,"[totalUsers]", plugin.getPlayerManager().getTotalUserCount(), "[onlinePlayers]", Bukkit.getOnlinePlayers().size());
	String s = plugin.getPlaceholderAPIManager().updatePlaceHolders(event.getPlayer(), msg);
	if (!s.isEmpty())
	    Bukkit.broadcastMessage(s);
    }
}
