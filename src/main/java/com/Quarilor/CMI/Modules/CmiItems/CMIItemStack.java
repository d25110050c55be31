/*
 * Wraps one Bukkit ItemStack and edits it in place; it is never null, since a null stack becomes
 * air. Each meta setter takes the item's meta, changes it and writes it back, and does nothing
 * when the item has no meta. Lookups go through CMIMaterial for names and legacy ids, through
 * Bukkit for enchantments and recipes, and through the server's NBT classes for setTag.
 */
package com.Quarilor.CMI.Modules.CmiItems;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.Language;
import com.Quarilor.CMI.Modules.Attributes.Attribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import net.minecraft.server.v1_15_R1.IChatBaseComponent;
import net.minecraft.server.v1_15_R1.MojangsonParser;
import net.minecraft.server.v1_15_R1.NBTTagCompound;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.craftbukkit.v1_15_R1.util.CraftChatMessage;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item stack being built or looked at: its material, amount, name, lore, enchantments,
 * attribute modifiers and unbreakable flag all live on the wrapped Bukkit stack.
 */
public class CMIItemStack {

    private final ItemStack item;

    public CMIItemStack(ItemStack item) {
	// A null stack becomes air, so every other method can use item without a null check.
	this.item = item == null ? new ItemStack(Material.AIR) : item;
    }

    public ItemStack getItemStack() {
	return item;
    }

    public Material getType() {
	return item.getType();
    }

    public int getAmount() {
	return item.getAmount();
    }

    public void setAmount(int amount) {
	item.setAmount(amount);
    }

    /**
     * The legacy data value; on current materials only damage is left of it.
     */
    public void setData(short data) {
	// Damage from setTag's Damage key is written through here as well.
	item.setDurability(data);
    }

    /**
     * The material's readable name, for example "Diamond Sword".
     */
    public String getRealName() {
	return CMIMaterial.get(item).getName();
    }

    /**
     * The custom name when one is set, else the real name.
     */
    public String getDisplayName() {
	ItemMeta meta = item.getItemMeta();
	return meta != null && meta.hasDisplayName() ? meta.getDisplayName() : getRealName();
    }

    /**
     * Colour codes written with & become colours; null takes the custom name away.
     */
    public void setDisplayName(String name) {
	ItemMeta meta = item.getItemMeta();
	if (meta == null)
	    return;
	// A null name clears the custom name; & codes such as &c become section-sign colour codes.
	meta.setDisplayName(name == null ? null : ChatColor.translateAlternateColorCodes('&', name));
	item.setItemMeta(meta);
    }

    public void setLore(List<String> lore) {
	ItemMeta meta = item.getItemMeta();
	if (meta == null)
	    return;
	meta.setLore(lore);
	item.setItemMeta(meta);
    }

    /**
     * Adds the enchantments at their levels, above the usual maximum too.
     */
    public void addEnchant(Map<Enchantment, Integer> enchants) {
	for (Entry<Enchantment, Integer> one : enchants.entrySet()) {
	    // The unsafe call skips the level and item checks, so for example Sharpness 10 on a stick
	    // is kept.
	    item.addUnsafeEnchantment(one.getKey(), one.getValue());
	}
    }

    public void addAttributes(List<Attribute> attributes) {
	ItemMeta meta = item.getItemMeta();
	if (meta == null)
	    return;
	for (Attribute one : attributes) {
	    // Turns the full attribute name into Bukkit's enum name: generic.maxHealth becomes
	    // GENERIC_maxHealth, then GENERIC_max_Health, then GENERIC_MAX_HEALTH. A name with no
	    // Bukkit match makes valueOf throw before setItemMeta, so the item stays as it was.
	    org.bukkit.attribute.Attribute att = org.bukkit.attribute.Attribute.valueOf(one.getType().getFullName().replace("generic.", "GENERIC_")
		.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase());
	    // A new random UUID each time means a repeated call adds more modifiers instead of
	    // replacing them. getAction is used as the index into Operation's values, so 0 is
	    // ADD_NUMBER.
	    meta.addAttributeModifier(att, new AttributeModifier(UUID.randomUUID(), one.getType().getName(), one.getMod(),
		AttributeModifier.Operation.values()[one.getType().getAction()], slot(one)));
	}
	item.setItemMeta(meta);
    }

    private static EquipmentSlot slot(Attribute one) {
	switch (one.getSlot()) {
	case Off_hand:
	    return EquipmentSlot.OFF_HAND;
	case Head:
	    return EquipmentSlot.HEAD;
	case Chest:
	    return EquipmentSlot.CHEST;
	case Legs:
	    return EquipmentSlot.LEGS;
	case Feet:
	    return EquipmentSlot.FEET;
	default:
	    // Slots not listed above, the main hand among them, map to HAND.
	    return EquipmentSlot.HAND;
	}
    }

    public void setUnbreakable(boolean unbreakable) {
	ItemMeta meta = item.getItemMeta();
	if (meta == null)
	    return;
	meta.setUnbreakable(unbreakable);
	item.setItemMeta(meta);
    }

    /**
     * Applies an item tag written as SNBT: its Unbreakable flag, Damage and display Name. A tag
     * that does not parse changes nothing.
     */
    public void setTag(String tag) {
	NBTTagCompound nbt;
	try {
	    // Parses the SNBT text; any parse error returns before anything on the item changes.
	    nbt = MojangsonParser.parse(tag);
	} catch (Exception e) {
	    return;
	}
	if (nbt.hasKey("Unbreakable"))
	    setUnbreakable(nbt.getByte("Unbreakable") != 0);
	if (nbt.hasKey("Damage"))
	    setData((short) nbt.getInt("Damage"));
	if (nbt.hasKey("display") && nbt.getCompound("display").hasKey("Name")) {
	    String name = nbt.getCompound("display").getString("Name");
	    IChatBaseComponent comp = null;
	    try {
		// Name holds a JSON text component. When it does not parse, the raw string becomes the
		// name, still with & colour codes translated.
		comp = IChatBaseComponent.ChatSerializer.a(name);
	    } catch (Exception e) {
	    }
	    setDisplayName(comp == null ? name : CraftChatMessage.fromComponent(comp));
	}
    }

    /**
     * The entity a spawn egg or spawner makes: the egg's own kind, pigs for a spawner (what a
     * placed spawner starts with); null for other items.
     */
    public EntityType getEntityType() {
	CMIMaterial mat = CMIMaterial.get(item);
	if (mat == CMIMaterial.SPAWNER)
	    return EntityType.PIG;
	if (!mat.isMonsterEgg())
	    return null;
	// Cuts off the _SPAWN_EGG suffix, so CREEPER_SPAWN_EGG becomes CREEPER, which is then looked
	// up by name.
	CMIEntityType type = CMIEntityType.getByName(mat.name().substring(0, mat.name().length() - "_SPAWN_EGG".length()));
	return type == null ? null : type.getType();
    }

    /**
     * The same kind of item: the same material, whatever its amount, name, lore or enchantments.
     */
    public boolean isSimilar(ItemStack other) {
	// A null stack is never similar.
	return other != null && other.getType() == item.getType();
    }

    /**
     * The server's enchantments that can go on this item.
     */
    public List<Enchantment> getValidEnchants() {
	List<Enchantment> list = new ArrayList<Enchantment>();
	for (Enchantment one : Enchantment.values()) {
	    if (one.canEnchantItem(item))
		list.add(one);
	}
	return list;
    }

    public CMIMaterial getCMIType() {
	return CMIMaterial.get(item);
    }

    /**
     * Minecraft's id of the item without its namespace, for example "oak_planks".
     */
    public String getMojangName() {
	// The CMIMaterial constant name in lower case, so an unknown material gives "none".
	return getCMIType().name().toLowerCase();
    }

    public String getBukkitName() {
	return getCMIType().getBukkitName();
    }

    /**
     * The material's legacy data value.
     */
    public int getData() {
	return getCMIType().getData();
    }

    /**
     * The server's recipes that make this item.
     */
    public List<Recipe> getRecipesFor() {
	// A bare stack of the material is passed, so the search ignores this item's amount and meta.
	return new ArrayList<Recipe>(Bukkit.getRecipesFor(new ItemStack(item.getType())));
    }

    /**
     * The server's recipes that take this item as an ingredient.
     */
    public List<Recipe> getRecipesFrom() {
	List<Recipe> list = new ArrayList<Recipe>();
	Iterator<Recipe> it = Bukkit.recipeIterator();
	while (it.hasNext()) {
	    Recipe one = it.next();
	    for (ItemStack ing : CMI.getInstance().getRecipeManager().getIngredientsList(one))
		if (ing.getType() == item.getType()) {
		    list.add(one);
		    break;
		}
	}
	return list;
    }

    public void addLore(String line) {
	ItemMeta meta = getItemStack().getItemMeta();
	if (meta == null)
	    return;
	List<String> lore = meta.hasLore() ? new ArrayList<String>(meta.getLore()) : new ArrayList<String>();
	// Earlier lines are kept in order, and only the new line goes through Language.translate
	// before it is appended.
	lore.add(Language.translate(line));
	meta.setLore(lore);
	getItemStack().setItemMeta(meta);
    }
}
