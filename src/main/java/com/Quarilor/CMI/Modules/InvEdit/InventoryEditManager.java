/*
 * Lets one player view, and sometimes edit, another player's inventory or ender chest. open
 * records, per viewer, which target inventory is shown and whether it may change. The click and
 * drag handlers look that record up by viewer and by the exact top inventory object, and cancel
 * changes to read-only views. The close handler drops the record and, for a target who is offline,
 * saves and unloads his data.
 */
package com.Quarilor.CMI.Modules.InvEdit;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

/**
 * Another player's inventory or ender chest opened for a viewer (inv, ender): the viewer edits it
 * with cmi.invedit / cmi.enderedit unless its owner has the command's preventmodify permission,
 * else only looks. The inventory of a player who has quit is written to his data file when the
 * viewer closes it.
 */
public class InventoryEditManager implements Listener {

    private final CMI plugin;
    /**
     * Keyed by viewer UUID, so a viewer has at most one entry, and a second open replaces the
     * first.
     */
    private final HashMap<UUID, Opened> opened = new HashMap<UUID, Opened>();

    private static class Opened {
	private final Player target;
	private final Inventory inventory;
	private final boolean editable;

	private Opened(Player target, Inventory inventory, boolean editable) {
	    this.target = target;
	    this.inventory = inventory;
	    this.editable = editable;
	}
    }

    public InventoryEditManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Opens the target's inventory (armour and off hand included) for the viewer; with
     * cmi.command.inv.location he is told where the target is.
     */
    public void openInventory(Player viewer, Player target) {
	// Editing needs both sides: a viewer with invedit still only looks when the target holds
	// command_inv_preventmodify.
	open(viewer, target, target.getInventory(), CMIPerm.invedit.hasPermission(viewer) && !CMIPerm.command_inv_preventmodify.hasPermission(target));
	if (CMIPerm.command_inv_location.hasPermission(viewer))
	    plugin.sendMessage(viewer, LC.info_InventoryEdit_location, target.getLocation());
    }

    public void openEnderChest(Player viewer, Player target) {
	open(viewer, target, target.getEnderChest(), CMIPerm.enderedit.hasPermission(viewer) && !CMIPerm.command_ender_preventmodify.hasPermission(target));
    }

    private void open(Player viewer, Player target, Inventory inv, boolean editable) {
	viewer.openInventory(inv);
	// Put after openInventory because Bukkit fires the close event for the view the viewer had
	// open before. That event meets the old entry, and this new one survives it.
	opened.put(viewer.getUniqueId(), new Opened(target, inv, editable));
    }

    private Opened get(Player viewer, Inventory top) {
	Opened one = opened.get(viewer.getUniqueId());
	// The inventories are compared by identity, so once the viewer has moved on to another
	// inventory the entry no longer matches and other GUIs are not blocked.
	return one != null && one.inventory == top ? one : null;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onClick(InventoryClickEvent event) {
	Opened one = get((Player) event.getWhoClicked(), event.getView().getTopInventory());
	// Cancelled at LOWEST priority, so later listeners already see the click refused.
	if (one != null && !one.editable)
	    event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrag(InventoryDragEvent event) {
	Opened one = get((Player) event.getWhoClicked(), event.getView().getTopInventory());
	if (one != null && !one.editable)
	    event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent event) {
	Opened one = get((Player) event.getPlayer(), event.getInventory());
	if (one == null)
	    return;
	opened.remove(event.getPlayer().getUniqueId());
	// An online target keeps his live inventory; only an offline one needs saving and unloading.
	if (one.target.isOnline())
	    return;
	// A read-only view is not saved, so nothing reaches the file from it.
	if (one.editable)
	    one.target.saveData();
	if (plugin.getNMS() != null)
	    plugin.getNMS().unloadData(one.target);
    }
}
