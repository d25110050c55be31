/*
 * Holds one saved inventory copy. The item array has a fixed size of SIZE and is handed out live,
 * so SavedInventoryManager fills and edits it in place, with null for an empty slot. The id is the
 * copy's key within its owner's SavedInventories.
 */
package com.Quarilor.CMI.Modules.SavedInv;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * One saved copy of a player's inventory: its 41 slots (storage 0-35, armour 36-39, off hand 40),
 * when and where it was saved, and on a death what killed the player.
 */
public class CMIInventory {

    /**
     * saveInv, the GUI copy loop and the text conversion all run up to this size.
     */
    public static final int SIZE = 41;

    private final UUID uuid;
    private final int id;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis when the copy is saved.
     */
    private long time;
    private String reason;
    private String killer;
    private Location location;
    private final ItemStack[] items = new ItemStack[SIZE];

    public CMIInventory(UUID uuid, int id) {
	this.uuid = uuid;
	this.id = id;
    }

    /**
     * The owner's id.
     */
    public UUID getUuid() {
	return uuid;
    }

    public int getId() {
	return id;
    }

    public long getTime() {
	return time;
    }

    public void setTime(long time) {
	this.time = time;
    }

    /**
     * The cause of the death it was saved on; null when it was saved by command.
     */
    public String getReason() {
	return reason;
    }

    public void setReason(String reason) {
	this.reason = reason;
    }

    public String getKiller() {
	return killer;
    }

    public void setKiller(String killer) {
	this.killer = killer;
    }

    public Location getLocation() {
	return location;
    }

    public void setLocation(Location location) {
	this.location = location;
    }

    public ItemStack[] getItems() {
	return items;
    }

    public boolean isEmpty() {
	// Air stacks count as empty as well as nulls, so an array holding only air is empty.
	for (ItemStack one : items)
	    if (one != null && one.getType() != Material.AIR)
		return false;
	return true;
    }
}
