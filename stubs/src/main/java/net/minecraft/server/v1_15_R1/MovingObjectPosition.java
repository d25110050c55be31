// Stand-in for Minecraft's internal ray trace result (net.minecraft.server.v1_15_R1): where it ended and what it hit.
package net.minecraft.server.v1_15_R1;

public abstract class MovingObjectPosition {
    protected final Vec3D pos;

    protected MovingObjectPosition(Vec3D pos) {
	this.pos = pos;
    }

    public Vec3D getPos() {
	return pos;
    }

    public abstract EnumMovingObjectType getType();

    public enum EnumMovingObjectType {
	MISS, BLOCK, ENTITY
    }
}
