// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack): type, amount, durability and a meta holding name, lore and enchantments.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftMetaItem;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private CraftMetaItem meta;

    public ItemStack(Material type) {
	this(type, 1);
    }

    public ItemStack(Material type, int amount) {
	// A null type becomes air here and in setType, where Bukkit throws IllegalArgumentException.
	this.type = type == null ? Material.AIR : type;
	this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
	this(stack.type, stack.amount);
	durability = stack.durability;
	meta = stack.meta == null ? null : stack.meta.clone();
    }

    public Material getType() {
	return type;
    }

    public void setType(Material type) {
	this.type = type == null ? Material.AIR : type;
	if (meta != null)
	    meta = CraftMetaItem.convert(meta, this.type);
    }

    public int getAmount() {
	return amount;
    }

    public void setAmount(int amount) {
	this.amount = amount;
    }

    public short getDurability() {
	// Kept in its own field, apart from the meta, whereas Bukkit reads and writes the damage held
	// in the item's Damageable meta.
	return durability;
    }

    public void setDurability(short durability) {
	this.durability = durability;
    }

    public int getMaxStackSize() {
	return type.getMaxStackSize();
    }

    /** A copy of the meta (a fresh one for the type when none is set); null for air. */
    public ItemMeta getItemMeta() {
	return meta == null ? CraftMetaItem.forType(type) : meta.clone();
    }

    public boolean hasItemMeta() {
	return meta != null && !meta.isEmpty();
    }

    /** Keeps a copy of the meta; false when it does not suit this type. */
    public boolean setItemMeta(ItemMeta itemMeta) {
	if (itemMeta == null) {
	    meta = null;
	    return true;
	}
	if (!CraftMetaItem.applicable((CraftMetaItem) itemMeta, type))
	    return false;
	meta = ((CraftMetaItem) itemMeta).clone();
	return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
	return meta == null ? Collections.emptyMap() : meta.getEnchants();
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
	CraftMetaItem m = (CraftMetaItem) getItemMeta();
	if (m == null)
	    return;
	m.addEnchant(ench, level, true);
	meta = m;
    }

    public int removeEnchantment(Enchantment ench) {
	Integer level = getEnchantments().get(ench);
	if (level == null)
	    return 0;
	meta.removeEnchant(ench);
	return level;
    }

    /** Same item apart from the amount. */
    public boolean isSimilar(ItemStack stack) {
	if (stack == null)
	    return false;
	if (stack == this)
	    return true;
	return type == stack.type && durability == stack.durability && hasItemMeta() == stack.hasItemMeta()
		&& (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof ItemStack && amount == ((ItemStack) o).amount && isSimilar((ItemStack) o);
    }

    @Override
    public int hashCode() {
	return Objects.hash(type, amount, durability, hasItemMeta() ? meta : null);
    }

    @Override
    public ItemStack clone() {
	return new ItemStack(this);
    }

    @Override
    public String toString() {
	return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }

    /** The type with its data value (the durability before 1.13, e.g. a spawn egg's entity type id). */
    public org.bukkit.material.MaterialData getData() {
	return new org.bukkit.material.MaterialData(type, (byte) durability);
    }
}
