// Stand-in for Minecraft's internal world provider (net.minecraft.server.v1_15_R1): which dimension a world is.
package net.minecraft.server.v1_15_R1;

public class WorldProvider {
    private final DimensionManager dimension;

    public WorldProvider(DimensionManager dimension) {
	this.dimension = dimension;
    }

    public DimensionManager getDimensionManager() {
	return dimension;
    }
}
