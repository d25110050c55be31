// Compile-only stand-in for CraftBukkit 1.14's internals (org.bukkit.craftbukkit.v1_14_R1.block.data), as the v1_14_R1 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_14_R1.block.data;

import net.minecraft.server.v1_14_R1.IBlockData;
public class CraftBlockData {
    public IBlockData getState() {
	// Null; CraftBukkit returns the wrapped block state.
	return null;
    }
}
