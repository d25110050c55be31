// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): what a player has open, a top inventory over their own,
// with raw slots counting through the top first and then the player's 27 storage slots and 9 hotbar slots.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public abstract class InventoryView {
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract InventoryType getType();

    public abstract String getTitle();

    public void setItem(int slot, ItemStack item) {
	Inventory inv = getInventory(slot);
	if (inv != null)
	    inv.setItem(convertSlot(slot), item);
    }

    /** The stack in a raw slot (air when empty); null outside the window. */
    public ItemStack getItem(int slot) {
	Inventory inv = getInventory(slot);
	if (inv == null)
	    return null;
	ItemStack item = inv.getItem(convertSlot(slot));
	return item == null ? new ItemStack(Material.AIR) : item;
    }

    public final void setCursor(ItemStack item) {
	getPlayer().setItemOnCursor(item);
    }

    public final ItemStack getCursor() {
	return getPlayer().getItemOnCursor();
    }

    /** The inventory a raw slot lies in; null outside the window. */
    public final Inventory getInventory(int rawSlot) {
	if (rawSlot == OUTSIDE || rawSlot < 0 || rawSlot >= countSlots())
	    return null;
	return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    /** The slot of getInventory(rawSlot) a raw slot stands for. */
    public final int convertSlot(int rawSlot) {
	int top = getTopInventory().getSize();
	if (rawSlot < top)
	    return rawSlot;
	int slot = rawSlot - top;
	return slot >= 27 ? slot - 27 : slot + 9;
    }

    public final InventoryType.SlotType getSlotType(int rawSlot) {
	if (rawSlot < 0 || rawSlot >= countSlots())
	    return InventoryType.SlotType.OUTSIDE;
	if (rawSlot < getTopInventory().getSize()) {
	    InventoryType t = getType();
	    if ((t == InventoryType.ANVIL || t == InventoryType.FURNACE) && rawSlot == 2 || t == InventoryType.WORKBENCH && rawSlot == 0)
		return InventoryType.SlotType.RESULT;
	    // Furnace input and workbench grid slots come out CONTAINER here, where Bukkit calls them
	    // CRAFTING and also gives blast furnace and smoker tops the furnace's result and fuel
	    // slots.
	    return t == InventoryType.FURNACE && rawSlot == 1 ? InventoryType.SlotType.FUEL : InventoryType.SlotType.CONTAINER;
	}
	return convertSlot(rawSlot) < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
    }

    public final void close() {
	getPlayer().closeInventory();
    }

    public final int countSlots() {
	return getTopInventory().getSize() + 36;
    }
}
