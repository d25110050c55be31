/*
 * Holds one scan result: the place's number, its location, kind and type, the entity UUID when it
 * is an entity, and whether the player has checked it, which setCheckedPlace sets.
 */
package com.Quarilor.CMI.Modules.Scan;

import java.util.UUID;

import org.bukkit.Location;

/**
 * One place a scan found items in: a container block or an entity, by its number in the scan.
 */
public class ScanResultLocations {

    /**
     * Numbered from 1 in the order places are found; used to mark the place as checked.
     */
    private final int id;
    private final Location location;
    private final ScanPlace scanPlace;
    private final String type;
    private final UUID uuid;
    private boolean checked = false;

    public ScanResultLocations(int id, Location location, ScanPlace scanPlace, String type, UUID uuid) {
	this.id = id;
	this.location = location;
	this.scanPlace = scanPlace;
	this.type = type;
	this.uuid = uuid;
    }

    public int getId() {
	return id;
    }

    public Location getLocation() {
	return location;
    }

    /**
     * Where to stand to look at it: on top of the block, in its middle.
     */
    public Location getTPLocation() {
	// Block coordinates are floored, so x -3.2 gives block -4 and then -3.5, and y 64.7 gives 65.
	// Yaw and pitch are 0.
	return new Location(location.getWorld(), location.getBlockX() + 0.5, location.getBlockY() + 1, location.getBlockZ() + 0.5);
    }

    public ScanPlace getScanPlace() {
	return scanPlace;
    }

    /**
     * The block's material or the entity's type.
     */
    public String getType() {
	return type;
    }

    /**
     * The entity's UUID; null for a block.
     */
    public UUID getUUID() {
	return uuid;
    }

    public boolean isChecked() {
	return checked;
    }

    public void setChecked(boolean checked) {
	this.checked = checked;
    }
}
