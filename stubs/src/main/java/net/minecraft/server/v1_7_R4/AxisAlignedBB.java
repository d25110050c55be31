// Compile-only stand-in for Minecraft 1.7's internals (net.minecraft.server.v1_7_R4), as the v1_7_R4 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_7_R4;

public class AxisAlignedBB {
    public double a, b, c, d, e, f;
}
