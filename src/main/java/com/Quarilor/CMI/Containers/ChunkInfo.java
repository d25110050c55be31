/*
 * Holds a world and a chunk's x and z coordinates; all three fields are final, so a value never
 * changes once built.
 */
package com.Quarilor.CMI.Containers;

import org.bukkit.World;

/**
 * A chunk of a world by its chunk coordinates.
 */
public class ChunkInfo {

    private final World w;
    private final int x;
    private final int z;

    public ChunkInfo(World w, int x, int z) {
	this.w = w;
	this.x = x;
	this.z = z;
    }

    public World getW() {
	return w;
    }

    public int getX() {
	return x;
    }

    public int getZ() {
	return z;
    }
}
