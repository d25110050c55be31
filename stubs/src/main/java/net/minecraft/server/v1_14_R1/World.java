// Compile-only stand-in for Minecraft 1.14's internals (net.minecraft.server.v1_14_R1), as the v1_14_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_14_R1;

public abstract class World {
    public WorldData worldData;

    /**
     * Returns null; Minecraft returns the block state there.
     */
    public IBlockData getType(BlockPosition position) {
	return null;
    }

    public MovingObjectPosition rayTrace(Vec3D start, Vec3D end, FluidCollisionOption fluids) {
	return null;
    }

    public MovingObjectPositionBlock rayTrace(RayTrace trace) {
	return null;
    }

    public void broadcastEntityEffect(Entity entity, byte status) {
    }
}
