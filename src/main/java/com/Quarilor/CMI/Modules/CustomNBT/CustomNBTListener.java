/*
 * Passes player clicks to CustomNBTManager.useItem and cancels the event whenever it reports that
 * the held item carried commands.
 */
package com.Quarilor.CMI.Modules.CustomNBT;

import com.Quarilor.CMI.CMI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Runs the commands attached to the item a player clicks with (module attachedcommands).
 */
public class CustomNBTListener implements Listener {

    /**
     * Without ignoreCancelled, this handler still sees clicks that are already cancelled, unlike
     * the entity handler below.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
	// Physical actions, such as stepping on a pressure plate, are not clicks and run nothing.
	if (event.getAction() == Action.PHYSICAL)
	    return;
	boolean left = event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK;
	if (CMI.getInstance().getCustomNBTManager().useItem(event.getPlayer(), left, null))
	    event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
	// A clicked entity that isn't a player is passed as null, so commands needing
	// [interactedPlayer] are skipped; an entity click always counts as a right click.
	Player clicked = event.getRightClicked() instanceof Player ? (Player) event.getRightClicked() : null;
	if (CMI.getInstance().getCustomNBTManager().useItem(event.getPlayer(), false, clicked))
	    event.setCancelled(true);
    }
}
