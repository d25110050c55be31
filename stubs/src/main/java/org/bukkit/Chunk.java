// Stand-in for the Bukkit API (org.bukkit.Chunk): a 16x16 column of a world.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    Block getBlock(int x, int y, int z);

    ChunkSnapshot getChunkSnapshot();

    Entity[] getEntities();

    BlockState[] getTileEntities();

    boolean isLoaded();

    boolean load();

    boolean unload();
}
