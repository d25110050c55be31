// Stand-in for Minecraft's internal block ray trace result (net.minecraft.server.v1_15_R1): the block hit and the face entered.
package net.minecraft.server.v1_15_R1;

public class MovingObjectPositionBlock extends MovingObjectPosition {
    private final EnumDirection direction;
    private final BlockPosition blockPosition;
    private final boolean miss;

    public MovingObjectPositionBlock(Vec3D pos, EnumDirection direction, BlockPosition blockPosition, boolean miss) {
	super(pos);
	this.direction = direction;
	this.blockPosition = blockPosition;
	// Here the last argument means a miss; the server's means a hit inside a block.
	this.miss = miss;
    }

    public EnumDirection getDirection() {
	return direction;
    }

    public BlockPosition getBlockPosition() {
	return blockPosition;
    }

    @Override
    public EnumMovingObjectType getType() {
	return miss ? EnumMovingObjectType.MISS : EnumMovingObjectType.BLOCK;
    }
}
