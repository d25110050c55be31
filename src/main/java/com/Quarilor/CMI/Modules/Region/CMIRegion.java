/*
 * An immutable pair of chunk coordinates used as a value. equals and hashCode use only x and z, so
 * RegionManager's LinkedHashSet keeps one entry per chunk.
 */
package com.Quarilor.CMI.Modules.Region;

import org.bukkit.Chunk;

/**
 * A chunk's position (chunk x and z) in a world scan.
 */
public class CMIRegion {

    private final int x;
    private final int z;

    public CMIRegion(int x, int z) {
	this.x = x;
	this.z = z;
    }

    public int getX() {
	return x;
    }

    public int getZ() {
	return z;
    }

    public CMIRegion(Chunk chunk) {
	this(chunk.getX(), chunk.getZ());
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof CMIRegion && ((CMIRegion) o).x == x && ((CMIRegion) o).z == z;
    }

    @Override
    public int hashCode() {
	// (1, 0) and (0, 31) both hash to 31; equals tells them apart.
	return 31 * x + z;
    }
}
