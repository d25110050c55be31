/*
 * Keeps timed fly and timed god in step with players joining and leaving. On quit, it passes the
 * user to the timed command manager's checkTFly and checkTGod with true. On join, it restores any
 * effect whose stored expiry time is still ahead of System.currentTimeMillis(), and registers the
 * user with addTimed. Every handler skips players who have no CMIUser record.
 */
package com.Quarilor.CMI.Modules.TimedCommands;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.tp.Teleportations;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class TimedCommandListener implements Listener {

    private CMI plugin;

    public TimedCommandListener(CMI plugin) {
	this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerLogOff(PlayerQuitEvent event) {
	Player player = event.getPlayer();
	CMIUser user = plugin.getPlayerManager().getUser(player);
	if (user == null)
	    return;

	plugin.getTimedCommandManager().checkTFly(user, true);
	plugin.getTimedCommandManager().checkTGod(user, true);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void PlayerLoginEvent(PlayerJoinEvent event) {

	Player player = event.getPlayer();
	CMIUser user = plugin.getPlayerManager().getUser(player);
	if (user == null)
	    return;

	// A tgod expiry in the future grants 20*60*60*24 = 1,728,000 no-damage ticks, which is 24
	// hours at 20 ticks per second.
	if (user.getTgod() != null && user.getTgod() > System.currentTimeMillis()) {
	    player.setNoDamageTicks(20 * 60 * 60 * 24);
	    plugin.getTimedCommandManager().addTimed(user);
	}

	if (user.getTfly() != null) {
	    if (user.getTfly() > System.currentTimeMillis()) {
		plugin.getTimedCommandManager().addTimed(user);
		player.setAllowFlight(true);
	    } else {
		player.setAllowFlight(false);

		if (plugin.getTeleportations().needToFly(player)) {
		    plugin.getTeleportations().teleport(null, player, player.getLocation(), false, false, Teleportations.TeleportType.TimedCommand);
		}

	    }
	}

    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void PlayerLoginEvent(PlayerChangedWorldEvent event) {
	Player player = event.getPlayer();
	CMIUser u = plugin.getPlayerManager().getUser(player);
	if (u == null)
	    return;

    }

}
