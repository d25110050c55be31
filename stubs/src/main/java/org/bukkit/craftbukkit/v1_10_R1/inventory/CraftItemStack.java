// Compile-only stand-in for CraftBukkit 1.10's internals (org.bukkit.craftbukkit.v1_10_R1.inventory), as the v1_10_R1 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_10_R1.inventory;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * All three return null; CraftBukkit converts stacks and builds meta.
 */
public class CraftItemStack {
    public static net.minecraft.server.v1_10_R1.ItemStack asNMSCopy(ItemStack original) {
	return null;
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_10_R1.ItemStack original) {
	return null;
    }

    public static ItemMeta getItemMeta(net.minecraft.server.v1_10_R1.ItemStack item) {
	return null;
    }
}
