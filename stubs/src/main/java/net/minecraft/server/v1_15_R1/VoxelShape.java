// Stand-in for Minecraft's internal collision shape (net.minecraft.server.v1_15_R1): one box, or none for an empty shape.
package net.minecraft.server.v1_15_R1;

public class VoxelShape {
    /**
     * One box at most here, while the game's shape can join several boxes.
     */
    private final AxisAlignedBB box;

    public VoxelShape(AxisAlignedBB box) {
	this.box = box;
    }

    public boolean isEmpty() {
	return box == null;
    }

    public AxisAlignedBB getBoundingBox() {
	if (box == null)
	    throw new UnsupportedOperationException("No bounds for empty shape.");
	return box;
    }
}
