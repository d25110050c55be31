// Compile-only stand-in for Minecraft 1.8's internals (net.minecraft.server.v1_8_R3), as the v1_8_R3 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_8_R3;

public abstract class World implements IBlockAccess {
    public WorldData worldData;

    public EnumDifficulty getDifficulty() {
	return null;
    }

    /**
     * Always null here; Minecraft's returns the block state at pos.
     */
    public IBlockData getType(BlockPosition pos) {
	return null;
    }

    public MovingObjectPosition rayTrace(Vec3D start, Vec3D end, boolean liquids) {
	return null;
    }
}
