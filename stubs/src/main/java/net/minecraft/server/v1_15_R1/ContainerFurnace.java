// Stand-in for Minecraft's internal furnace container (net.minecraft.server.v1_15_R1): a furnace inventory (input, fuel, result) shown to one player.
package net.minecraft.server.v1_15_R1;

import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryView;
import org.bukkit.event.inventory.InventoryType;

public class ContainerFurnace extends Container {
    private final CraftInventoryView view;

    public ContainerFurnace(int id, PlayerInventory inventory, ContainerAccess access) {
	windowId = id;
	// Views a bare furnace inventory; CraftBukkit's wraps the furnace's own slots.
	view = new CraftInventoryView(((EntityPlayer) inventory.player).getBukkitEntity(), new CraftInventory(null, InventoryType.FURNACE, 3, null));
    }

    @Override
    public CraftInventoryView getBukkitView() {
	return view;
    }
}
