// Compile-only stand-in for CraftBukkit 1.11's internals (org.bukkit.craftbukkit.v1_11_R1), as the v1_11_R1 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_11_R1;

import net.minecraft.server.v1_11_R1.WorldServer;

public class CraftWorld {
    public WorldServer getHandle() {
	// Null here; CraftBukkit returns the WorldServer.
	return null;
    }
}
