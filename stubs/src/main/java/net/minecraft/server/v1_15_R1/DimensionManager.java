// Stand-in for Minecraft's internal dimension type (net.minecraft.server.v1_15_R1): overworld, nether and end.
package net.minecraft.server.v1_15_R1;

public class DimensionManager {
    public static final DimensionManager OVERWORLD = new DimensionManager(0, "overworld");
    public static final DimensionManager NETHER = new DimensionManager(-1, "the_nether");
    public static final DimensionManager THE_END = new DimensionManager(1, "the_end");
    private final int id;
    private final String name;

    private DimensionManager(int id, String name) {
	this.id = id;
	this.name = name;
    }

    public int getDimensionID() {
	return id;
    }

    @Override
    public String toString() {
	return name;
    }
}
