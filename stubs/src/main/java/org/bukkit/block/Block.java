// Stand-in for the Bukkit API (org.bukkit.block.Block): one position of a world's block grid.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    org.bukkit.Material getType();

    void setType(org.bukkit.Material type);

    int getX();

    int getY();

    int getZ();

    World getWorld();

    Chunk getChunk();

    Location getLocation();

    Location getLocation(Location loc);

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    Block getRelative(BlockFace face, int distance);

    BlockFace getFace(Block block);

    BlockState getState();

    BlockData getBlockData();

    void setBlockData(BlockData data);

    byte getData();

    Biome getBiome();

    void setBiome(Biome bio);

    byte getLightLevel();

    byte getLightFromSky();

    byte getLightFromBlocks();

    double getTemperature();

    double getHumidity();

    boolean isEmpty();

    boolean isLiquid();
}
