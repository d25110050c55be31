// Stand-in for the Bukkit API (org.bukkit.block.BlockState): a copy of a block that is written back by update().
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface BlockState {
    org.bukkit.Material getType();

    void setType(org.bukkit.Material type);

    Block getBlock();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Chunk getChunk();

    BlockData getBlockData();

    void setBlockData(BlockData data);

    boolean isPlaced();

    boolean update();

    boolean update(boolean force);

    boolean update(boolean force, boolean applyPhysics);
}
