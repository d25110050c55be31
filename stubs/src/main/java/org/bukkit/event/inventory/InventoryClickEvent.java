// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): a click on a raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final ClickType click;
    private final InventoryType.SlotType slotType;
    private final int rawSlot;
    private final int whichSlot;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int rawSlot, ClickType click) {
	super(view);
	this.slotType = type;
	this.rawSlot = rawSlot;
	this.whichSlot = view.convertSlot(rawSlot);
	this.click = click;
    }

    /** The stack in the clicked slot (air when empty); null outside the window. */
    public ItemStack getCurrentItem() {
	return slotType == InventoryType.SlotType.OUTSIDE ? null : getView().getItem(rawSlot);
    }

    public Inventory getClickedInventory() {
	return getView().getInventory(rawSlot);
    }

    public int getSlot() {
	return whichSlot;
    }

    public int getRawSlot() {
	return rawSlot;
    }

    public ClickType getClick() {
	return click;
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }
}
