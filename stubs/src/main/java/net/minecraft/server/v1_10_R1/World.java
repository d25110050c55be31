// Compile-only stand-in for Minecraft 1.10's internals (net.minecraft.server.v1_10_R1), as the v1_10_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_10_R1;

public abstract class World {
    public WorldData worldData;

    /**
     * These lookups all return null, unlike the server's.
     */
    public EnumDifficulty getDifficulty() {
	return null;
    }

    public IBlockData getType(BlockPosition position) {
	return null;
    }

    public MovingObjectPosition rayTrace(Vec3D start, Vec3D end, boolean stopOnLiquid) {
	return null;
    }
}
