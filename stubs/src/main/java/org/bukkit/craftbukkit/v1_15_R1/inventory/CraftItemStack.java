// Stand-in for CraftBukkit's CraftItemStack (org.bukkit.craftbukkit.v1_15_R1.inventory): copies between Bukkit item stacks and Minecraft's, NBT tag included.
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import net.minecraft.server.v1_15_R1.Items;
import net.minecraft.server.v1_15_R1.NBTTagCompound;

/**
 * Only static copying is offered here. CraftBukkit's CraftItemStack also extends ItemStack and can
 * mirror a server stack so that changes reach it.
 */
public final class CraftItemStack {

    /** Minecraft's copy: item by the material's key, count, and the meta and damage as NBT (no tag when there is nothing to keep). */
    public static net.minecraft.server.v1_15_R1.ItemStack asNMSCopy(ItemStack item) {
	if (item == null || item.getType() == Material.AIR || item.getAmount() <= 0)
	    return new net.minecraft.server.v1_15_R1.ItemStack(Items.AIR, 0);
	net.minecraft.server.v1_15_R1.ItemStack stack = new net.minecraft.server.v1_15_R1.ItemStack(Items.get(item.getType().name().toLowerCase()), item.getAmount());
	NBTTagCompound tag = item.hasItemMeta() ? ((CraftMetaItem) item.getItemMeta()).toTag() : new NBTTagCompound();
	if (item.getDurability() != 0)
	    tag.setInt("Damage", item.getDurability());
	if (!tag.getKeys().isEmpty())
	    stack.setTag(tag);
	return stack;
    }

    /** The meta the item's NBT makes for its material. */
    public static org.bukkit.inventory.meta.ItemMeta getItemMeta(net.minecraft.server.v1_15_R1.ItemStack item) {
	Material type = Material.getMaterial(item.getItem().getKey().getKey().toUpperCase());
	return CraftMetaItem.fromTag(type == null ? Material.AIR : type, item.getTag());
    }

    /** A Bukkit stack of the item's material with its meta and damage read from the NBT. */
    public static ItemStack asBukkitCopy(net.minecraft.server.v1_15_R1.ItemStack original) {
	if (original == null || original.isEmpty())
	    return new ItemStack(Material.AIR);
	Material type = Material.getMaterial(original.getItem().getKey().getKey().toUpperCase());
	ItemStack stack = new ItemStack(type == null ? Material.AIR : type, original.getCount());
	if (original.hasTag()) {
	    stack.setDurability((short) original.getTag().getInt("Damage"));
	    CraftMetaItem meta = CraftMetaItem.fromTag(stack.getType(), original.getTag());
	    if (meta != null && !meta.isEmpty())
		stack.setItemMeta(meta);
	}
	return stack;
    }
}
