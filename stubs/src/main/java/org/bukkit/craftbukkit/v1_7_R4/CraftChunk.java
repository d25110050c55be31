// Compile-only stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.v1_7_R4), as the v1_7_R4 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_7_R4;

import net.minecraft.server.v1_7_R4.Chunk;

public abstract class CraftChunk implements org.bukkit.Chunk {
    public abstract Chunk getHandle();
}
