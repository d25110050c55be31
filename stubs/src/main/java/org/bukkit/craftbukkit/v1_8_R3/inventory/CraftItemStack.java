// Compile-only stand-in for CraftBukkit 1.8 (org.bukkit.craftbukkit.v1_8_R3.inventory), as the v1_8_R3 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Always null here; CraftBukkit copies the stack across or reads its meta.
 */
public final class CraftItemStack {
    public static net.minecraft.server.v1_8_R3.ItemStack asNMSCopy(ItemStack stack) {
	return null;
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_8_R3.ItemStack stack) {
	return null;
    }

    public static ItemMeta getItemMeta(net.minecraft.server.v1_8_R3.ItemStack stack) {
	return null;
    }
}
