// Stand-in for Minecraft's internal ray trace request (net.minecraft.server.v1_15_R1): a segment and what it collides with.
package net.minecraft.server.v1_15_R1;

public class RayTrace {
    private final Vec3D start;
    private final Vec3D end;
    /**
     * World.rayTrace here never reads this and stops at any solid block instead of testing
     * collider or outline shapes.
     */
    final BlockCollisionOption block;
    final FluidCollisionOption fluid;
    final Entity entity;

    public RayTrace(Vec3D start, Vec3D end, BlockCollisionOption block, FluidCollisionOption fluid, Entity entity) {
	this.start = start;
	this.end = end;
	this.block = block;
	this.fluid = fluid;
	this.entity = entity;
    }

    public Vec3D a() {
	return end;
    }

    public Vec3D b() {
	return start;
    }

    public enum BlockCollisionOption {
	COLLIDER, OUTLINE
    }

    public enum FluidCollisionOption {
	NONE, SOURCE_ONLY, ANY
    }
}
