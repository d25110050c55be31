/*
 * Checks run cheapest first: the module switch and block type, then game mode and permission, then
 * the user's charge state. Ordinary block breaks therefore never load a user.
 */
package com.Quarilor.CMI.Modules.Spawners;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.ModuleHandling.CMIModule;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;

import org.bukkit.GameMode;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Breaking a spawner uses up one of the player's charges; without a charge group or a charge
 * left the block stays. Creative players and those with cmi.spawners.charge.bypass break freely.
 */
public class SpawnerChargeListener implements Listener {

    private final CMI plugin;

    public SpawnerChargeListener(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * With ignoreCancelled, a break already cancelled elsewhere costs no charge.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
	if (!CMIModule.spawnerCharge.isEnabled() || !CMIMaterial.SPAWNER.equals(event.getBlock().getType()))
	    return;
	if (event.getPlayer().getGameMode() == GameMode.CREATIVE || CMIPerm.spawners_charge_bypass.hasPermission(event.getPlayer()))
	    return;
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());
	if (!user.getPCharge().have()) {
	    plugin.info("charges", event.getPlayer(), "cantBreak");
	    event.setCancelled(true);
	    return;
	}
	// Without force, a player with no charge left loses nothing and is told the time until the
	// next one.
	if (!user.getPCharge().takeCharge(1, false)) {
	    plugin.info("charges", event.getPlayer(), "allUsed", "[time]", user.getPCharge().getLeftTime());
	    event.setCancelled(true);
	}
    }
}
