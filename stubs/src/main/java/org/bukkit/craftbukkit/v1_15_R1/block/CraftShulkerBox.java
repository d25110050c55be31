// Stand-in for CraftBukkit's shulker box state: a placed shulker box and its 27 slots.
package org.bukkit.craftbukkit.v1_15_R1.block;

import org.bukkit.block.ShulkerBox;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData;

public class CraftShulkerBox extends CraftBlockState implements ShulkerBox {
    CraftShulkerBox(CraftWorld world, int x, int y, int z, CraftBlockData data) {
	super(world, x, y, z, data);
    }

    private final org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventory inventory = new org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventory(this,
	org.bukkit.event.inventory.InventoryType.SHULKER_BOX, 27, null);

    @Override
    public org.bukkit.inventory.Inventory getInventory() {
	// The same 27-slot inventory held by this state object is returned on every call, while
	// CraftBukkit returns the inventory of the placed block.
	return inventory;
    }
}
