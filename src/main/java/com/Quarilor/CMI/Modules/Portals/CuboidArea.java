/*
 * Holds an axis-aligned box of whole blocks in one world, normalised at construction so that low
 * has the smallest and high the largest block coordinates on every axis. The box tests whether a
 * location lies inside it, measures how far a location is from it and finds where it overlaps
 * another box. It also searches the ring of blocks around it for a spot where a player can stand.
 * All tests compare block coordinates, and the world is compared by reference, so a location in
 * another world is never inside and is infinitely far.
 */
package com.Quarilor.CMI.Modules.Portals;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * The box of blocks between two corners, both included.
 */
public class CuboidArea {

    /**
     * Corner with the smallest block x, y and z. Together with high it always satisfies low <=
     * high on each axis, which the range tests below rely on.
     */
    private final Location low;
    private final Location high;

    public CuboidArea(Location a, Location b) {
	World w = a.getWorld();
	// Both corners take the world of a, and only block coordinates are kept, so corners (5, 70,
	// -3) and (2, 64, 1) become low (2, 64, -3) and high (5, 70, 1).
	low = new Location(w, Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockY(), b.getBlockY()), Math.min(a.getBlockZ(), b.getBlockZ()));
	high = new Location(w, Math.max(a.getBlockX(), b.getBlockX()), Math.max(a.getBlockY(), b.getBlockY()), Math.max(a.getBlockZ(), b.getBlockZ()));
    }

    public Location getLowLoc() {
	// Returns a copy so callers such as showParticles can add to it without moving the box.
	return low.clone();
    }

    public Location getHighLoc() {
	return high.clone();
    }

    public boolean contains(Location loc) {
	// Each axis must fall within low..high inclusive, so a box from x=2 to x=5 holds blocks 2, 3,
	// 4 and 5.
	return loc != null && loc.getWorld() == low.getWorld() && loc.getBlockX() >= low.getBlockX() && loc.getBlockX() <= high.getBlockX()
	    && loc.getBlockY() >= low.getBlockY() && loc.getBlockY() <= high.getBlockY() && loc.getBlockZ() >= low.getBlockZ() && loc.getBlockZ() <= high.getBlockZ();
    }

    public World getWorld() {
	return low.getWorld();
    }

    /**
     * True when the two boxes are in one world and share a block.
     */
    public boolean collides(CuboidArea other) {
	// Two inclusive ranges overlap when each one starts no later than the other ends. Boxes x 0..3
	// and 3..6 share block 3 and collide; 0..3 and 4..6 do not.
	return other != null && other.getWorld() == getWorld() && low.getBlockX() <= other.high.getBlockX() && other.low.getBlockX() <= high.getBlockX()
	    && low.getBlockY() <= other.high.getBlockY() && other.low.getBlockY() <= high.getBlockY() && low.getBlockZ() <= other.high.getBlockZ()
	    && other.low.getBlockZ() <= high.getBlockZ();
    }

    /**
     * Blocks from the location to the nearest block of the box, 0 inside it; the largest double
     * for another world.
     */
    public double distance(Location loc) {
	if (loc == null || loc.getWorld() != getWorld())
	    return Double.MAX_VALUE;
	// The far face of the box is at high + 1 because the high block is included; a gap is zero
	// when the coordinate lies within the box on that axis. Example: low x 0, high x 5, location x
	// 10.5 gives dx = max(0, -10.5, 10.5 - 6) = 4.5.
	double dx = Math.max(0, Math.max(low.getX() - loc.getX(), loc.getX() - high.getX() - 1));
	double dy = Math.max(0, Math.max(low.getY() - loc.getY(), loc.getY() - high.getY() - 1));
	double dz = Math.max(0, Math.max(low.getZ() - loc.getZ(), loc.getZ() - high.getZ() - 1));
	return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * A spot next to the box, outside it, where a player stands on a solid block with room for feet
     * and head, facing away from the box: the ring of blocks around it is searched level by level
     * from its bottom to one over its top. Null when there is none.
     */
    public Location getOutsideFreeLoc() {
	World w = getWorld();
	int x1 = low.getBlockX() - 1, x2 = high.getBlockX() + 1, z1 = low.getBlockZ() - 1, z2 = high.getBlockZ() + 1;
	// Starts at y 1 or above so the block under the feet exists, and stays below maxHeight - 1 so
	// the head block above the feet is within the world.
	for (int y = Math.max(1, low.getBlockY()); y <= high.getBlockY() + 1 && y < w.getMaxHeight() - 1; y++) {
	    for (int x = x1; x <= x2; x++) {
		for (int z = z1; z <= z2; z++) {
		    // Skips the cells under the box itself, so only the one-block-wide ring just outside
		    // it is tried.
		    if (x != x1 && x != x2 && z != z1 && z != z2)
			continue;
		    Block feet = w.getBlockAt(x, y, z);
		    if (!feet.isEmpty() || !feet.getRelative(0, 1, 0).isEmpty())
			continue;
		    Block under = feet.getRelative(0, -1, 0);
		    if (under.isEmpty() || under.isLiquid())
			continue;
		    Location loc = new Location(w, x + 0.5, y, z + 0.5);
		    // The side that was hit decides the facing; at a corner the x sides win over the z
		    // sides.
		    loc.setYaw(x == x1 ? 90F : x == x2 ? -90F : z == z1 ? 180F : 0F);
		    return loc;
		}
	    }
	}
	return null;
    }
}
