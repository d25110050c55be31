// Stand-in for Minecraft's internal anvil container (net.minecraft.server.v1_15_R1): an anvil inventory shown to one player.
package net.minecraft.server.v1_15_R1;

import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryAnvil;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryView;

public class ContainerAnvil extends Container {
    private final CraftInventoryView view;

    public ContainerAnvil(int id, PlayerInventory inventory, ContainerAccess access) {
	windowId = id;
	// Gives the view no real inventory; Minecraft's wraps the anvil's slots.
	view = new CraftInventoryView(((EntityPlayer) inventory.player).getBukkitEntity(), new CraftInventoryAnvil(null, null));
    }

    @Override
    public CraftInventoryView getBukkitView() {
	return view;
    }
}
