/*
 * Resolves typed item descriptions into single-item stacks through CMIMaterial lookups. It also
 * writes stacks as MATERIAL:amount[:NBT] text for storage, using the plugin's NBT text for the
 * last part. Reading that text back uses Bukkit's material matching, with the NMS helper applying
 * the NBT part.
 */
package com.Quarilor.CMI.Modules.CmiItems;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import com.Quarilor.CMI.CMI;

/**
 * Turns a typed item description into an item stack of one.
 */
public class ItemManager {

    /**
     * Reads a name ("diamond_sword", "minecraft:diamond_sword", "Diamond Sword"), a legacy id with
     * data ("35:14"), a name with a damage value ("diamond_sword:20") or a spawn egg by entity
     * ("spawn_egg:creeper"). Null for an unknown item, air or what is no item.
     */
    public CMIItemStack getItem(String name) {
	if (name == null || name.isEmpty())
	    return null;
	// The prefix "minecraft:" is ten characters long, so substring(10) leaves the bare name; the
	// prefix test ignores case.
	String n = name.toLowerCase().startsWith("minecraft:") ? name.substring(10) : name;
	CMIMaterial mat = CMIMaterial.get(n);
	String sub = null;
	// The text is split at the first colon only when the whole text isn't a material:
	// "diamond_sword:20" gives n "diamond_sword" and sub "20".
	if (mat.isNone() && n.contains(":")) {
	    sub = n.substring(n.indexOf(':') + 1);
	    n = n.substring(0, n.indexOf(':'));
	    mat = CMIMaterial.get(n);
	    // After a spawn egg prefix the suffix names the entity, so "spawn_egg:creeper" looks up
	    // "creeper_spawn_egg".
	    if (n.equalsIgnoreCase("spawn_egg") || mat.isMonsterEgg())
		mat = CMIMaterial.get(sub + "_spawn_egg");
	}
	if (mat.isNone() || mat.isAir() || mat.getMaterial() == null || !mat.getMaterial().isItem())
	    return null;
	ItemStack item = mat.newItemStack();
	// For any other material the suffix must be a short damage value; "stone:abc" fails to parse
	// and returns null rather than plain stone.
	if (sub != null && !mat.isMonsterEgg()) {
	    try {
		item.setDurability(Short.parseShort(sub));
	    } catch (NumberFormatException e) {
		return null;
	    }
	}
	return new CMIItemStack(item);
    }

    /**
     * The stack itself wrapped (changes reach it); air for none.
     */
    public CMIItemStack getItem(ItemStack item) {
	return new CMIItemStack(item);
    }

    /**
     * A stack of one of the material.
     */
    public CMIItemStack getItem(CMIMaterial mat) {
	return new CMIItemStack(mat == null || mat.isNone() ? null : mat.newItemStack());
    }

    /**
     * The item as text to keep in a file: MATERIAL:amount[:NBT].
     */
    public String itemToText(ItemStack item) {
	String nbt = CMI.getInstance().getRef().getItemNbtText(item);
	return item.getType().name() + ":" + item.getAmount() + (nbt == null ? "" : ":" + nbt);
    }

    /**
     * The item from its text; null for an unknown material.
     */
    public ItemStack itemFromText(String text) {
	// The limit of 3 keeps colons inside the NBT part whole: "STONE:5:{a:1}" splits into STONE, 5
	// and {a:1}.
	String[] split = text.split(":", 3);
	Material mat = Material.matchMaterial(split[0]);
	if (mat == null)
	    return null;
	int amount = 1;
	try {
	    // A non-numeric amount leaves 1, and zero or negative amounts are raised to 1 below.
	    amount = split.length > 1 ? Integer.parseInt(split[1]) : 1;
	} catch (NumberFormatException e) {
	}
	ItemStack item = new ItemStack(mat, Math.max(1, amount));
	if (split.length > 2 && CMI.getInstance().getNMS() != null)
	    item = CMI.getInstance().getNMS().modifyItemStack(item, split[2]);
	return item;
    }

    /**
     * A stack of one of the material; null for what is no item.
     */
    public CMIItemStack getItem(Material material) {
	return material == null || !material.isItem() ? null : new CMIItemStack(new ItemStack(material));
    }
}
