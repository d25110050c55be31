// Compile-only stand-in for Minecraft 1.14's internals (net.minecraft.server.v1_14_R1), as the v1_14_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_14_R1;

public class RayTrace {
    public RayTrace(Vec3D start, Vec3D end, BlockCollisionOption block, FluidCollisionOption fluid, Entity entity) {
    }

    /**
     * Minecraft also has OUTLINE.
     */
    public enum BlockCollisionOption {
	COLLIDER
    }

    /**
     * Minecraft also has SOURCE_ONLY.
     */
    public enum FluidCollisionOption {
	NONE, ANY
    }
}
