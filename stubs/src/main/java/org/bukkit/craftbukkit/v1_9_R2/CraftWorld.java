// Compile-only stand-in for CraftBukkit 1.9 (org.bukkit.craftbukkit.v1_9_R2), as the v1_9_R2 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_9_R2;

import net.minecraft.server.v1_9_R2.WorldServer;

/**
 * Abstract here; CraftBukkit's CraftWorld is concrete.
 */
public abstract class CraftWorld implements org.bukkit.World {
    public abstract WorldServer getHandle();
}
