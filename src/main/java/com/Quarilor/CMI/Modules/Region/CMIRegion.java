package com.Quarilor.CMI.Modules.Region;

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
}
