/*
 * Extends Location and adds the world's name. It converts locations to and from a six-field text
 * with ';' between fields, and reading the text back needs the world to be loaded.
 */
package com.Quarilor.CMI.Containers;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * A location the plugin keeps (homes, warps, spawns, back places), written to storage as
 * world;x;y;z;yaw;pitch.
 */
public class CMILocation extends Location {

    private final String worldName;

    public CMILocation(Location loc) {
	super(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
	// Null when the copied location had no world.
	worldName = loc.getWorld() == null ? null : loc.getWorld().getName();
    }

    public String getWorldName() {
	return worldName;
    }

    public static String toDbString(Location loc) {
	if (loc == null || loc.getWorld() == null)
	    return null;
	// Null for a missing location or world, and fromDbString also gives null for that case, so a
	// round trip stays null.
	return loc.getWorld().getName() + ";" + loc.getX() + ";" + loc.getY() + ";" + loc.getZ() + ";" + loc.getYaw() + ";" + loc.getPitch();
    }

    /**
     * The location written by toDbString; null for an empty text, an unknown world or numbers that
     * don't parse.
     */
    public static CMILocation fromDbString(String text) {
	if (text == null || text.isEmpty())
	    return null;
	String[] p = text.split(";");
	// Parts past the sixth are ignored. A world that isn't loaded makes the whole location null.
	if (p.length < 6 || Bukkit.getWorld(p[0]) == null)
	    return null;
	try {
	    return new CMILocation(new Location(Bukkit.getWorld(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]),
		Float.parseFloat(p[4]), Float.parseFloat(p[5])));
	} catch (NumberFormatException e) {
	    return null;
	}
    }
}
