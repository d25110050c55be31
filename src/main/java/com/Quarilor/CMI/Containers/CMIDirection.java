/*
 * Maps yaw angles and location pairs onto eight directions, ordered clockwise from south in
 * 45-degree steps. That order is what lets a yaw become an array index. getFromLocations turns a
 * vector into a yaw and reuses getFromYaw.
 */
package com.Quarilor.CMI.Containers;

import org.bukkit.Location;

/**
 * The eight compass directions. Minecraft's yaw is 0 facing south (+z) and 90 facing west (-x).
 */
public enum CMIDirection {
    /**
     * The order must follow yaw in 45-degree steps, because getFromYaw indexes values() by that
     * step.
     */
    SOUTH, SOUTH_WEST, WEST, NORTH_WEST, NORTH, NORTH_EAST, EAST, SOUTH_EAST;

    public String getName() {
	return name();
    }

    /**
     * The name as words: "North east".
     */
    public String getTranslatedName() {
	String n = name().replace('_', ' ').toLowerCase();
	return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    @Override
    public String toString() {
	return getTranslatedName();
    }

    /**
     * The direction a yaw faces.
     */
    public static CMIDirection getFromYaw(float yaw) {
	// First brings any yaw into 0..360. For example, -30 becomes 330. Rounding to the nearest 45
	// then gives index 7, SOUTH_EAST. A yaw of 350 rounds to 8, and "% 8" wraps that to SOUTH.
	double deg = ((yaw % 360) + 360) % 360;
	return values()[(int) Math.round(deg / 45D) % 8];
    }

    /**
     * The direction from the first location towards the second.
     */
    public static CMIDirection getFromLocations(Location from, Location to) {
	double dx = to.getX() - from.getX();
	double dz = to.getZ() - from.getZ();
	// atan2(-dx, dz) turns the vector into yaw degrees. A target straight at +z gives 0 (SOUTH). A
	// target at -x gives 90 (WEST).
	return getFromYaw((float) Math.toDegrees(Math.atan2(-dx, dz)));
    }
}
