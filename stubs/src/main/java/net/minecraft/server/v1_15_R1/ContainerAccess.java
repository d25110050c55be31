// Stand-in for Minecraft's internal ContainerAccess (net.minecraft.server.v1_15_R1): the block a container belongs to.
package net.minecraft.server.v1_15_R1;

public interface ContainerAccess {

    static ContainerAccess at(World world, BlockPosition position) {
	// Ignores both arguments, which Minecraft's keeps.
	return new ContainerAccess() {
	};
    }
}
