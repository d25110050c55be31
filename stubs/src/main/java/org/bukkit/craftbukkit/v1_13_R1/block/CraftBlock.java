// Compile-only stand-in for CraftBukkit 1.13's internals (org.bukkit.craftbukkit.v1_13_R1.block), as the v1_13_R1 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_13_R1.block;

import net.minecraft.server.v1_13_R1.BlockPosition;
import net.minecraft.server.v1_13_R1.WorldServer;
import org.bukkit.block.Block;

public abstract class CraftBlock implements Block {
    /**
     * Null here, while CraftBukkit wraps the position as a block.
     */
    public static CraftBlock at(WorldServer world, BlockPosition position) {
	return null;
    }
}
