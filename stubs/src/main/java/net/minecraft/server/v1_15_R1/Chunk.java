// Stand-in for Minecraft's internal chunk (net.minecraft.server.v1_15_R1): a chunk column of a world.
package net.minecraft.server.v1_15_R1;

public class Chunk {
    private final World world;
    private final int x, z;

    /**
     * Minecraft's constructor takes a ChunkCoordIntPair, not x and z.
     */
    public Chunk(World world, int x, int z) {
	this.world = world;
	this.x = x;
	this.z = z;
    }

    public World getWorld() {
	return world;
    }

    @Override
    public String toString() {
	return "Chunk[" + x + ", " + z + "]";
    }
}
