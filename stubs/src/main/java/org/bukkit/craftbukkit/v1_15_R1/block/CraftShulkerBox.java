// Stand-in for CraftBukkit's shulker box state (its inventory comes with the item stand-ins).
package org.bukkit.craftbukkit.v1_15_R1.block;

import org.bukkit.block.ShulkerBox;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData;

public class CraftShulkerBox extends CraftBlockState implements ShulkerBox {
    CraftShulkerBox(CraftWorld world, int x, int y, int z, CraftBlockData data) {
	super(world, x, y, z, data);
    }
}
