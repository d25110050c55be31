/*
 * A jail cell: its id, its spot and the UUIDs held there, with the set changed in place by
 * JailManager.
 */
package com.Quarilor.CMI.Modules.Jail;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;

/**
 * A cell of a jail: where its prisoners are held, and who they are.
 */
public class CMIJailCell {

    private final CMIJail jail;
    private final int id;
    private final Location location;
    private final Set<UUID> jailed = new LinkedHashSet<>();

    public CMIJailCell(CMIJail jail, int id, Location location) {
	this.jail = jail;
	this.id = id;
	this.location = location;
    }

    public CMIJail getJail() {
	return jail;
    }

    public int getId() {
	return id;
    }

    public Location getLocation() {
	// Returns a copy, so a caller who changes the teleport target leaves the cell's spot as it is.
	return location.clone();
    }

    public Set<UUID> getJailed() {
	return jailed;
    }
}
