// Stand-in for CraftBukkit's chunk: a 16x16 column of a CraftWorld, loaded on first use.
package org.bukkit.craftbukkit.v1_15_R1;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_15_R1.block.CraftBlockState;
import org.bukkit.entity.Entity;

public class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x, z;

    CraftChunk(CraftWorld world, int x, int z) {
	this.world = world;
	this.x = x;
	this.z = z;
    }

    @Override
    public int getX() {
	return x;
    }

    @Override
    public int getZ() {
	return z;
    }

    @Override
    public World getWorld() {
	return world;
    }

    @Override
    public Block getBlock(int bx, int by, int bz) {
	return world.getBlockAt(x << 4 | bx & 15, by, z << 4 | bz & 15);
    }

    @Override
    public ChunkSnapshot getChunkSnapshot() {
	return snapshot(world, x, z, true);
    }

    /** A snapshot of the chunk's biomes and column heights (or of an empty chunk). */
    static ChunkSnapshot snapshot(CraftWorld world, int cx, int cz, boolean withBlocks) {
	Biome[] biomes = new Biome[256];
	int[] heights = new int[256];
	for (int i = 0; i < 256; i++) {
	    biomes[i] = world.getBiome(cx << 4 | i & 15, cz << 4 | i >> 4);
	    heights[i] = withBlocks ? world.getHighestBlockYAt(cx << 4 | i & 15, cz << 4 | i >> 4) : 0;
	}
	String name = world.getName();
	return new ChunkSnapshot() {
	    @Override
	    public int getX() {
		return cx;
	    }

	    @Override
	    public int getZ() {
		return cz;
	    }

	    @Override
	    public String getWorldName() {
		return name;
	    }

	    @Override
	    public Biome getBiome(int bx, int bz) {
		return biomes[(bz & 15) << 4 | bx & 15];
	    }

	    @Override
	    public int getHighestBlockYAt(int bx, int bz) {
		return heights[(bz & 15) << 4 | bx & 15];
	    }

	    /** An empty chunk's snapshot is all air. */
	    @Override
	    public org.bukkit.Material getBlockType(int bx, int by, int bz) {
		// Block types are read from the world on each call, so later changes show through;
		// CraftBukkit's snapshot copies the blocks when it is taken.
		return withBlocks ? world.getBlockAt(cx << 4 | bx & 15, by, cz << 4 | bz & 15).getType() : org.bukkit.Material.AIR;
	    }
	};
    }

    @Override
    public Entity[] getEntities() {
	List<Entity> list = new ArrayList<>();
	for (Entity e : world.getEntities())
	    if (e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
		list.add(e);
	return list.toArray(new Entity[0]);
    }

    @Override
    public BlockState[] getTileEntities() {
	List<BlockState> list = new ArrayList<>();
	for (CraftBlockState s : world.getStatesInChunk(x, z))
	    if (s.isTileEntity())
		list.add(s.copy());
	return list.toArray(new BlockState[0]);
    }

    @Override
    public boolean isLoaded() {
	return world.isChunkLoaded(x, z);
    }

    @Override
    public boolean load() {
	return world.loadChunk(x, z, true);
    }

    @Override
    public boolean unload() {
	return world.unloadChunk(x, z);
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof CraftChunk && ((CraftChunk) o).world == world && ((CraftChunk) o).x == x && ((CraftChunk) o).z == z;
    }

    @Override
    public int hashCode() {
	return 31 * (31 * x + z) + world.getName().hashCode();
    }

    @Override
    public String toString() {
	return "CraftChunk{x=" + x + "z=" + z + "}";
    }

    public net.minecraft.server.v1_15_R1.Chunk getHandle() {
	// A new handle is made on every call; CraftBukkit returns the game's loaded chunk object.
	return new net.minecraft.server.v1_15_R1.Chunk(world.getHandle(), x, z);
    }
}
