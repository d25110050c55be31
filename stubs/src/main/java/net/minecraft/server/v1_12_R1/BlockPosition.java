// Compile-only stand-in for Minecraft 1.12's internals (net.minecraft.server.v1_12_R1), as the v1_12_R1 adapter and DeadBodies call them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_12_R1;

public class BlockPosition {
    public BlockPosition(int x, int y, int z) {
    }

    public BlockPosition(double x, double y, double z) {
    }

    /**
     * Always 0 here; the real getters return the given coordinates.
     */
    public int getX() {
	return 0;
    }

    public int getY() {
	return 0;
    }

    public int getZ() {
	return 0;
    }
}
