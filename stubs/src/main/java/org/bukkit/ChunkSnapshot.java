// Stand-in for the Bukkit API (org.bukkit.ChunkSnapshot): a read-only copy of a chunk.
package org.bukkit;

import org.bukkit.block.Biome;

public interface ChunkSnapshot {
    int getX();

    int getZ();

    String getWorldName();

    Biome getBiome(int x, int z);

    int getHighestBlockYAt(int x, int z);

    Material getBlockType(int x, int y, int z);
}
