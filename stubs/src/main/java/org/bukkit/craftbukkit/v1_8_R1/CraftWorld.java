// Compile-only stand-in for CraftBukkit 1.8 (org.bukkit.craftbukkit.v1_8_R1), as the v1_8_R1 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_8_R1;

import net.minecraft.server.v1_8_R1.WorldServer;

public abstract class CraftWorld implements org.bukkit.World {
    public abstract WorldServer getHandle();
}
