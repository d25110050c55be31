// Stand-in for CraftBukkit's chest state: a placed chest (or trapped chest, barrel) and its 27 slots.
package org.bukkit.craftbukkit.v1_15_R1.block;

import org.bukkit.block.Chest;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData;

public class CraftChest extends CraftBlockState implements Chest {
    CraftChest(CraftWorld world, int x, int y, int z, CraftBlockData data) {
	super(world, x, y, z, data);
    }

    /**
     * Always 27 slots, even in a double chest, whose CraftBukkit inventory has 54.
     */
    private final org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventory inventory = new org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventory(this,
	org.bukkit.event.inventory.InventoryType.CHEST, 27, null);

    @Override
    public org.bukkit.inventory.Inventory getInventory() {
	return inventory;
    }
}
