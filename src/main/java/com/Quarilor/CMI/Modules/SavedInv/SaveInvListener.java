/*
 * Handles player deaths and edits in plugin inventory GUIs. On death, a permitted player sees
 * their death location, which is clickable to run back or dback when allowed. If configured, the
 * inventory is then saved with the killer and damage cause. Clicks and drags in an editable GUI
 * showing a CMIInventory copy the open top inventory into that record. Closing any typed GUI
 * showing one saves all inventories for the record's UUID.
 */
package com.Quarilor.CMI.Modules.SavedInv;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.GUIManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.list.back;
import com.Quarilor.CMI.commands.list.dback;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

public class SaveInvListener implements Listener {

    private CMI plugin;

    public SaveInvListener(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * LOWEST priority runs this before other listeners, and cancelled events are skipped.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {

	final Player player = event.getEntity();

	if (PermissionsManager.CMIPerm.deathlocation.hasPermission(player)) {

	    Location loc = player.getLocation();

	    // dback takes precedence: back is offered only when dback is not permitted and both the
	    // back command and its on-death permission are held.
	    boolean hasDbackPerm = PermissionsManager.CMIPerm.command_$1.hasPermission(player, dback.class.getSimpleName());
	    boolean hasBackPerm = false;

	    if (!hasDbackPerm && PermissionsManager.CMIPerm.command_$1.hasPermission(player, back.class.getSimpleName())
		&& PermissionsManager.CMIPerm.command_back_ondeath.hasPermission(player))
		hasBackPerm = true;

	    RawMessage rm = new RawMessage();

	    // Without either command the message is plain text; otherwise it gains hover text and a
	    // click command made of the command label plus back or dback.
	    if (!hasDbackPerm && !hasBackPerm) {
		rm.add(plugin.getLM().getMessage("info.deathlocation",
		    "[x]", loc.getBlockX(),
		    "[y]", loc.getBlockY(),
		    "[z]", loc.getBlockZ(), "[world]",
		    loc.getWorld().getName()));
	    } else {
		rm.add(plugin.getLM().getMessage("info.deathlocation",
		    "[x]", loc.getBlockX(),
		    "[y]", loc.getBlockY(),
		    "[z]", loc.getBlockZ(), "[world]",
		    loc.getWorld().getName()),
		    plugin.getMsg(LC.info_clickToTeleport),
		    plugin.getCommandManager().getLabel() + " " + (!hasDbackPerm && hasBackPerm ? back.class.getSimpleName() : dback.class.getSimpleName()));
	    }

	    rm.show(player);
	}

	// The death-location message above does not depend on these settings; saving stops here when
	// disabled or when a required permission is missing.
	if (!plugin.getSavedInventoryManager().isSaveOnDeath())
	    return;

	if (plugin.getSavedInventoryManager().isSaveOnDeathRequiresPermission() && !PermissionsManager.CMIPerm.saveinv.hasPermission(player))
	    return;

	// Damager stays null unless the last damage came from an entity, and reason stays null when no
	// damage cause was recorded.
	EntityDamageEvent cause = event.getEntity().getLastDamageCause();
	Entity damager = null;
	if (cause instanceof EntityDamageByEntityEvent)
	    damager = ((EntityDamageByEntityEvent) cause).getDamager();

	EntityDamageEvent.DamageCause reason = null;
	if (cause != null)
	    reason = cause.getCause();

	plugin.getSavedInventoryManager().saveInv(player, damager, reason);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClick(InventoryClickEvent event) {
	Player player = (Player) event.getWhoClicked();
	if (!plugin.getGUIManager().isOpenedGui(player)) {
	    return;
	}

	CMIGui gui = plugin.getGUIManager().getGui(player);

	// Only EditableInv GUIs showing a CMIInventory sync items; everything else is ignored.
	if (gui.getType() == null || gui.getType() != GUIManager.CmiInventoryType.EditableInv)
	    return;

	if (!(gui.getWhatShows() instanceof CMIInventory))
	    return;

	Inventory inv = player.getOpenInventory().getTopInventory();

	CMIInventory cmiInv = (CMIInventory) gui.getWhatShows();

	plugin.getSavedInventoryManager().updateCMIInventoryItems(inv, cmiInv);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryDrag(InventoryDragEvent event) {
	Player player = (Player) event.getWhoClicked();
	if (!plugin.getGUIManager().isOpenedGui(player)) {
	    return;
	}

	CMIGui gui = plugin.getGUIManager().getGui(player);

	if (gui.getType() == null || gui.getType() != GUIManager.CmiInventoryType.EditableInv)
	    return;

	if (!(gui.getWhatShows() instanceof CMIInventory))
	    return;

	Inventory inv = player.getOpenInventory().getTopInventory();

	CMIInventory cmiInv = (CMIInventory) gui.getWhatShows();

	// Mirrors the click handler, so items placed by dragging reach the record too.
	plugin.getSavedInventoryManager().updateCMIInventoryItems(inv, cmiInv);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onNormalInventoryClose(InventoryCloseEvent event) {
	final Player player = (Player) event.getPlayer();
	if (!plugin.getGUIManager().isOpenedGui(player))
	    return;

	CMIGui gui = plugin.getGUIManager().getGui(player);
	// Unlike click and drag, any non-null GUI type triggers the save here, not only EditableInv.
	if (gui.getType() == null)
	    return;

	if (!(gui.getWhatShows() instanceof CMIInventory))
	    return;

	CMIInventory cmiInv = (CMIInventory) gui.getWhatShows();

	plugin.getSavedInventoryManager().saveAllInventories(cmiInv.getUuid());
    }

}
