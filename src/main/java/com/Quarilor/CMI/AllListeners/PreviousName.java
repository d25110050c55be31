/*
 * At MONITOR priority, after other join handlers, asks the names checker to examine the joining
 * player when name-change checks are enabled in config.
 */
package com.Quarilor.CMI.AllListeners;

import com.Quarilor.CMI.CMI;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PreviousName implements Listener {

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onJoin(PlayerJoinEvent e) {
		if (CMI.getInstance().getConfigManager().CheckForNameChangeOnLogin)
			CMI.getInstance().getNamesChecker().check(e.getPlayer());
	}
}
