// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryDragEvent): a stack spread over raw slots of an open view.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final Map<Integer, ItemStack> addedItems;

    public InventoryDragEvent(InventoryView what, Map<Integer, ItemStack> slots) {
	super(what);
	this.addedItems = Collections.unmodifiableMap(slots);
    }

    public Map<Integer, ItemStack> getNewItems() {
	return addedItems;
    }

    public Set<Integer> getRawSlots() {
	return addedItems.keySet();
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }
}
