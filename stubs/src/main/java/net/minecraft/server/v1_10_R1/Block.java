// Compile-only stand-in for Minecraft 1.10's internals (net.minecraft.server.v1_10_R1), as the v1_10_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_10_R1;

public class Block {
    public AxisAlignedBB a(IBlockData data, World world, BlockPosition position) {
	return null;
    }
}
