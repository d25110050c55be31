// Compile-only stand-in for CraftBukkit 1.12's internals (org.bukkit.craftbukkit.v1_12_R1.chunkio), as the v1_12_R1 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_12_R1.chunkio;

public class ChunkIOExecutor {
    /**
     * Does nothing; CraftBukkit resizes its chunk loading pool.
     */
    public static void adjustPoolSize(int players) {
    }
}
