// Compile-only stand-in for CraftBukkit 1.13's internals (org.bukkit.craftbukkit.v1_13_R1), as the v1_13_R1 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_13_R1;

import net.minecraft.server.v1_13_R1.Chunk;

public class CraftChunk {
    public Chunk getHandle() {
	// Always null; CraftBukkit gives the NMS chunk.
	return null;
    }
}
