/*
 * Enforces jailing through Bukkit events. On join, a jailed user is released if his time is up and
 * otherwise teleported to his cell. Moves and teleports whose destination lies outside his jail's
 * area are cancelled while he is still held.
 */
package com.Quarilor.CMI.Modules.Jail;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Keeps prisoners in their jail: a prisoner who logs in is put in the cell (or freed when the
 * time ran out meanwhile), and moves and teleports out of the jail's area are refused.
 */
public class JailListener implements Listener {

    private final CMI plugin;

    public JailListener(CMI plugin) {
	this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(PlayerJoinEvent event) {
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());
	CMIJailCell cell = plugin.getJailManager().getCell(user);
	if (cell == null)
	    return;
	// A null end means held until released; otherwise a remaining time of 0 or less means the
	// sentence is over.
	if (user.getJailedUntil() != null && user.getJailedForTime() <= 0)
	    plugin.getJailManager().unjail(user);
	else
	    event.getPlayer().teleport(cell.getLocation(), PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
	// ignoreCancelled skips moves already refused elsewhere, and HIGHEST priority lets this
	// refusal stand over lower listeners.
	if (isHeldOutside(event.getPlayer().getUniqueId(), event.getTo()))
	    event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
	if (isHeldOutside(event.getPlayer().getUniqueId(), event.getTo()))
	    event.setCancelled(true);
    }

    private boolean isHeldOutside(UUID uuid, Location to) {
	CMIUser user = plugin.getPlayerManager().getUser(uuid);
	CMIJailCell cell = user == null ? null : plugin.getJailManager().getCell(user);
	// A user whose time ran out is not held back here; the next JailManager.tick releases him. A
	// null destination is let through.
	return cell != null && to != null && !cell.getJail().getArea().contains(to) && (user.getJailedUntil() == null || user.getJailedForTime() > 0);
    }
}
