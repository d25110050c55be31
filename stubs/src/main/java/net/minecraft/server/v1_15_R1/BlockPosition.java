// Stand-in for Minecraft's internal block position (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

public class BlockPosition {
    private final int x, y, z;

    public BlockPosition(int x, int y, int z) {
	this.x = x;
	this.y = y;
	this.z = z;
    }

    public int getX() {
	return x;
    }

    public int getY() {
	return y;
    }

    public int getZ() {
	return z;
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof BlockPosition && ((BlockPosition) o).x == x && ((BlockPosition) o).y == y && ((BlockPosition) o).z == z;
    }

    @Override
    public int hashCode() {
	return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
	return "BlockPosition{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
