// Compile-only stand-in for Minecraft 1.13's internals (net.minecraft.server.v1_13_R2), as the v1_13_R2 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_13_R2;

public class AxisAlignedBB {
    public double a, b, c, d, e, f;

    public double a(EnumDirection.EnumAxis axis) {
	return 0;
    }

    public double b(EnumDirection.EnumAxis axis) {
	return 0;
    }
}
