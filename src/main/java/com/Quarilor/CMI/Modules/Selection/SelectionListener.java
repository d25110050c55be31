/*
 * Turns clicks with the selection tool into selection corners. Interact events are narrowed to
 * main-hand block clicks by permitted players holding the tool's material. The corner is then
 * handed to SelectionManager, and the player is told its coordinates.
 */
package com.Quarilor.CMI.Modules.Selection;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * A player with the selection permission and the selection tool in his hand picks the first
 * corner with a left click on a block, the second with a right click; the click does nothing
 * else.
 */
public class SelectionListener implements Listener {

    private final CMI plugin;

    public SelectionListener(CMI plugin) {
	this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(PlayerInteractEvent event) {
	// The event fires once per hand; only the main-hand event is used, so one click places one
	// corner.
	if (event.getHand() != EquipmentSlot.HAND || !event.hasBlock())
	    return;
	if (event.getAction() != Action.LEFT_CLICK_BLOCK && event.getAction() != Action.RIGHT_CLICK_BLOCK)
	    return;
	ItemStack hand = event.getPlayer().getInventory().getItemInMainHand();
	// Only the material is compared, so any item of the tool's type works whatever its name or
	// meta.
	if (hand == null || hand.getType() != plugin.getConfigManager().getSelectionTool().getType() || !CMIPerm.selection.hasPermission(event.getPlayer()))
	    return;
	// Cancelled so a left click does not start breaking the block and a right click does not use
	// it.
	event.setCancelled(true);
	Block b = event.getClickedBlock();
	boolean first = event.getAction() == Action.LEFT_CLICK_BLOCK;
	// A left click fills slot 0 and a right click fills slot 1.
	plugin.getSelectionManager().placePoint(event.getPlayer(), first ? 0 : 1, b.getLocation());
	plugin.sendMessage(event.getPlayer(), first ? LC.Selection_PrimaryPoint : LC.Selection_SecondaryPoint, "[x]", b.getX(), "[y]", b.getY(), "[z]", b.getZ());
    }
}
