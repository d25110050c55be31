/*
 * Serves the chunks of one scan in one of two modes. Made from a list, it hands out that list in
 * order; made from a center and a radius, it computes each position of the square as it goes.
 * getNextChunkLoc counts the chunks handed out. addLastChecked and setLastChecked separately count
 * the chunks the caller has finished, and getLeftToScan and allChecked compare that second count
 * with getTotalChunks.
 */
package com.Quarilor.CMI.Modules.Region;

import java.util.List;

import org.bukkit.World;

/**
 * The chunks of a world within a radius (in chunks) around a center chunk, handed out ring by ring
 * from the center outwards, and how many of them were checked.
 */
public class WorldInfo {

    private final World world;
    private final int centerX;
    private final int centerZ;
    private final int radius;
    private long lastChecked = 0;
    private long handedOut = 0;

    public WorldInfo(World world, int centerX, int centerZ, int radius) {
	this.world = world;
	this.centerX = centerX;
	this.centerZ = centerZ;
	// A negative radius is raised to 0, which gives only the center chunk.
	this.radius = Math.max(0, radius);
    }

    public World getWorld() {
	return world;
    }

    public long getTotalChunks() {
	if (chunks != null)
	    return chunks.size();
	// The full square: radius 2 gives 5 * 5 = 25.
	long side = radius * 2L + 1;
	return side * side;
    }

    /**
     * The next chunk to check, null once all were handed out. The chunk with index n lies on ring
     * r (the square r chunks out from the center), walked along its edge.
     */
    public CMIRegion getNextChunkLoc(boolean ringOrder) {
	if (handedOut >= getTotalChunks())
	    return null;
	long n = handedOut++;
	if (chunks != null)
	    return chunks.get((int) n);
	if (n == 0)
	    return new CMIRegion(centerX, centerZ);
	int r = 1;
	// Ring r ends just before index (2r + 1)^2, so n = 9 is the first index of ring 2.
	while ((2L * r + 1) * (2L * r + 1) <= n)
	    r++;
	// i is the position on the ring, which holds 8r chunks on four edges of 2r each, starting at
	// corner (-r, -r). Example n = 8: r = 1 and i = 8 - 1 = 7, which is past 3 * 2, so x = -1 and
	// z = 1 - 1 = 0.
	int i = (int) (n - (2L * r - 1) * (2L * r - 1));
	int side = 2 * r;
	int x, z;
	if (i < side) {
	    x = -r + i;
	    z = -r;
	} else if (i < 2 * side) {
	    x = r;
	    z = -r + (i - side);
	} else if (i < 3 * side) {
	    x = r - (i - 2 * side);
	    z = r;
	} else {
	    x = -r;
	    z = r - (i - 3 * side);
	}
	return new CMIRegion(centerX + x, centerZ + z);
    }

    public void addLastChecked() {
	lastChecked++;
    }

    public long getLastChecked() {
	return lastChecked;
    }

    /**
     * True once a count past the last chunk was added: a chunk is counted before it is looked at.
     */
    public boolean allChecked() {
	return lastChecked > getTotalChunks();
    }

    public Long getLeftToScan() {
	return Math.max(0L, getTotalChunks() - lastChecked);
    }

    private List<CMIRegion> chunks;
    private Integer range;

    /**
     * The given chunks, in the order a scan goes through them.
     */
    public WorldInfo(World world, List<CMIRegion> chunks) {
	this(world, 0, 0, 0);
	this.chunks = chunks;
    }

    public List<CMIRegion> getChunks() {
	return chunks;
    }

    public void setLastChecked(long lastChecked) {
	this.lastChecked = lastChecked;
    }

    /**
     * The range in chunks around the start; null for the whole world.
     */
    public Integer getRange() {
	return range;
    }

    public void setRange(Integer range) {
	this.range = range;
    }
}
