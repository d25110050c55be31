// Compile-only stand-in for CraftBukkit 1.8 (org.bukkit.craftbukkit.v1_8_R3), as the v1_8_R3 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_8_R3;

import net.minecraft.server.v1_8_R3.Chunk;

public abstract class CraftChunk implements org.bukkit.Chunk {
    public abstract Chunk getHandle();
}
