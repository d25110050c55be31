/*
 * Records where a player died and, with the permission, also makes that spot his back location.
 */
package com.Quarilor.CMI.Modules.tp;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Keeps where a player died for dback; with cmi.command.back.ondeath back leads there too.
 */
public class TeleportListener implements Listener {

    /**
     * MONITOR runs after other listeners; a player without a loaded user is skipped.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
	CMIUser user = CMI.getInstance().getPlayerManager().getUser(event.getEntity());
	if (user == null)
	    return;
	user.setDeathLoc(event.getEntity().getLocation());
	if (CMIPerm.command_back_ondeath.hasPermission(event.getEntity()))
	    user.setLastTeleportLocation(event.getEntity().getLocation());
    }
}
