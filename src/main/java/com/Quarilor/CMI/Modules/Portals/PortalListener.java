/*
 * Reacts when a player moves into an enabled portal's area, after other listeners at lower
 * priority and only for moves not already cancelled. It hands the player and the portal to
 * PortalManager.usePortal, and cancels the move when that method keeps the player out.
 */
package com.Quarilor.CMI.Modules.Portals;

import com.Quarilor.CMI.CMI;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Uses the portal a player walks into: only a step from outside into its area counts, so one
 * standing in it is not sent again and again.
 */
public class PortalListener implements Listener {

    private final CMI plugin;

    public PortalListener(CMI plugin) {
	this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
	Location from = event.getFrom(), to = event.getTo();
	// Moves that stay on the same block, such as turning the head, end here before any portal
	// lookup.
	if (to == null || from.getWorld() == to.getWorld() && from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY()
	    && from.getBlockZ() == to.getBlockZ())
	    return;
	CMIPortal portal = plugin.getPortalManager().getPortal(to);
	if (portal == null || portal.getArea().contains(from))
	    return;
	// A false result means the player lacks permission and the portal has no safe location, so
	// cancelling sends him back to the from location.
	if (!plugin.getPortalManager().usePortal(event.getPlayer(), portal))
	    event.setCancelled(true);
    }
}
