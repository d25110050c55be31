/*
 * Works on a user's live player inventory by named slot, getting the player each time through
 * getInv. Single slots (hands and armour) go straight to the matching PlayerInventory calls.
 * Hotbar and MainInventory are scanned by index. getItem and getItems call each other, but each
 * one handles the case the other hands over, so the calls don't loop. When no player is found,
 * reads give null or an empty list, and writes do nothing.
 */
package com.Quarilor.CMI.Containers;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A user's inventory as the plugin's commands use it.
 */
public class CMIPlayerInventory {

    /**
     * Fills matching stacks first, then empty slots; what doesn't fit is handed back by index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
	PlayerInventory inv = getInv();
	// With no player, the returned map is empty.
	return inv == null ? new HashMap<Integer, ItemStack>() : inv.addItem(items);
    }

    public enum CMIInventorySlot {
	MainHand, OffHand, Helmet, ChestPlate, Pants, Boots, Hotbar, MainInventory;
    }

    private final CMIUser user;

    public CMIPlayerInventory(CMIUser user) {
	this.user = user;
    }

    private PlayerInventory getInv() {
	// Asks for the player each call rather than caching one, so every method sees the current
	// online state.
	Player player = user.getPlayer(true);
	return player == null ? null : player.getInventory();
    }

    /**
     * The item in a single slot (hands and armour); for Hotbar and MainInventory the first item
     * there. Null when empty.
     */
    public ItemStack getItem(CMIInventorySlot slot) {
	PlayerInventory inv = getInv();
	if (inv == null)
	    return null;
	switch (slot) {
	case MainHand:
	    return inv.getItemInMainHand();
	case OffHand:
	    return inv.getItemInOffHand();
	case Helmet:
	    return inv.getHelmet();
	case ChestPlate:
	    return inv.getChestplate();
	case Pants:
	    return inv.getLeggings();
	case Boots:
	    return inv.getBoots();
	default:
	    // Only Hotbar and MainInventory reach this branch. Their first non-empty stack in slot
	    // order is returned.
	    List<ItemStack> items = getItems(slot);
	    return items.isEmpty() ? null : items.get(0);
	}
    }

    /**
     * The non-empty items of the slot group: the 9 hotbar slots, or all 36 storage slots for
     * MainInventory.
     */
    public List<ItemStack> getItems(CMIInventorySlot slot) {
	List<ItemStack> list = new ArrayList<ItemStack>();
	PlayerInventory inv = getInv();
	if (inv == null)
	    return list;
	// For a single slot, AIR counts as empty, so the list then holds at most one item.
	if (slot != CMIInventorySlot.Hotbar && slot != CMIInventorySlot.MainInventory) {
	    ItemStack one = getItem(slot);
	    if (one != null && one.getType() != Material.AIR)
		list.add(one);
	    return list;
	}
	// Slots 0-8 of a player inventory are the hotbar, and 0-35 are all storage slots, so
	// MainInventory also takes in the hotbar.
	int size = slot == CMIInventorySlot.Hotbar ? 9 : 36;
	for (int i = 0; i < size; i++) {
	    ItemStack one = inv.getItem(i);
	    if (one != null && one.getType() != Material.AIR)
		list.add(one);
	}
	return list;
    }

    public void setItem(CMIInventorySlot slot, ItemStack item) {
	PlayerInventory inv = getInv();
	if (inv == null)
	    return;
	switch (slot) {
	case MainHand:
	    inv.setItemInMainHand(item);
	    break;
	case OffHand:
	    inv.setItemInOffHand(item);
	    break;
	case Helmet:
	    inv.setHelmet(item);
	    break;
	case ChestPlate:
	    inv.setChestplate(item);
	    break;
	case Pants:
	    inv.setLeggings(item);
	    break;
	case Boots:
	    inv.setBoots(item);
	    break;
	default:
	    // Hotbar and MainInventory have no fixed slot, so the item is added into the first place
	    // it fits.
	    inv.addItem(item);
	}
    }

    /**
     * Takes the stacks out; what wasn't there is handed back by index.
     */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
	PlayerInventory inv = getInv();
	// With no player, every item is handed back under its argument index, so the caller sees
	// nothing as removed.
	if (inv == null) {
	    HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
	    for (int i = 0; i < items.length; i++)
		left.put(i, items[i]);
	    return left;
	}
	return inv.removeItem(items);
    }
}
