/*
 * Wraps an entity to give it a display name and, where it carries one, an inventory. Both work
 * only from the entity's own type and name.
 */
package com.Quarilor.CMI.Containers;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * An entity as the plugin shows it.
 */
public class CMIEntity {

    private final Entity ent;

    public CMIEntity(Entity ent) {
	this.ent = ent;
    }

    /**
     * A player's display name, else the entity's custom name, else its type in words ("Zombie horse").
     */
    public String getCustomName() {
	if (ent instanceof Player)
	    return ((Player) ent).getDisplayName();
	if (ent.getCustomName() != null)
	    return ent.getCustomName();
	// The type name is lowercased with spaces for underscores, then only the first letter is
	// capitalised. For example, ZOMBIE_HORSE becomes "Zombie horse".
	String name = ent.getType().name().toLowerCase().replace("_", " ");
	return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * The inventory an entity carries (a minecart with a chest or hopper, a donkey); null for
     * others.
     */
    public Inventory getInventory() {
	// Only entities that are themselves an InventoryHolder give an inventory.
	return ent instanceof InventoryHolder ? ((InventoryHolder) ent).getInventory() : null;
    }
}
