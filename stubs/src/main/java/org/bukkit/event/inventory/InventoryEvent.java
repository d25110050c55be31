// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryEvent): an event about an open inventory view.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
    protected InventoryView transaction;

    public InventoryEvent(InventoryView transaction) {
	this.transaction = transaction;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() {
	return transaction.getTopInventory();
    }

    public List<HumanEntity> getViewers() {
	return transaction.getTopInventory().getViewers();
    }

    public InventoryView getView() {
	return transaction;
    }
}
