/*
 * The TreeMap keys are the ids, so the first entry is the oldest copy and the last entry the
 * newest. The map is handed out live, and SavedInventoryManager locks on this object while it
 * changes the map.
 */
package com.Quarilor.CMI.Modules.SavedInv;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import java.util.TreeMap;
import java.util.UUID;

/**
 * The saved inventories of one player, by id.
 */
public class SavedInventories {

    private final UUID uuid;
    private final TreeMap<Integer, CMIInventory> inventories = new TreeMap<Integer, CMIInventory>();

    public SavedInventories(UUID uuid) {
	this.uuid = uuid;
    }

    /**
     * The user they belong to; null when the plugin no longer knows him.
     */
    public CMIUser getOwner() {
	return CMI.getInstance().getPlayerManager().getUser(uuid);
    }

    public UUID getUuid() {
	return uuid;
    }

    public TreeMap<Integer, CMIInventory> getInventories() {
	return inventories;
    }

    /**
     * One above the highest id in use.
     */
    public int getNextId() {
	// Freed ids below the top are not used again: with ids 1 and 3 kept, the next id is 4.
	return inventories.isEmpty() ? 1 : inventories.lastKey() + 1;
    }
}
