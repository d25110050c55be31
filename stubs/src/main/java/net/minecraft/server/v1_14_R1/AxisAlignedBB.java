// Compile-only stand-in for Minecraft 1.14's internals (net.minecraft.server.v1_14_R1), as the v1_14_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_14_R1;

public class AxisAlignedBB {
    public double minX, minY, minZ, maxX, maxY, maxZ;
    public double a, b, c, d, e, f;

    /**
     * The axis is ignored in a and b, which return 0 rather than a coordinate of the box.
     */
    public double a(EnumDirection.EnumAxis axis) {
	return 0;
    }

    public double b(EnumDirection.EnumAxis axis) {
	return 0;
    }
}
