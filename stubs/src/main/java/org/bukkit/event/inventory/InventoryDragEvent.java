// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryDragEvent): a stack spread over slots of an open view.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();

    /**
     * Unlike Bukkit, this takes only the view, with no cursors or slot map.
     */
    public InventoryDragEvent(InventoryView what) {
	super(what);
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }
}
