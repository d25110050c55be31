// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): the 1.15 enchantments, found by Bukkit name or key.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

/**
 * This class is concrete, and its private constructor registers each constant, so values() holds
 * only the constants below. Bukkit's Enchantment is abstract, takes a NamespacedKey in a public
 * constructor and accepts plugin enchantments through registerEnchantment. Bukkit's class also
 * declares conflictsWith, getItemTarget, getStartLevel, isTreasure and isCursed, which this one
 * lacks.
 */
public class Enchantment {
    private static final Map<NamespacedKey, Enchantment> byKey = new LinkedHashMap<>();
    private static final Map<String, Enchantment> byName = new LinkedHashMap<>();
    private static final String ARMOR = ".*_(HELMET|CHESTPLATE|LEGGINGS|BOOTS)", WEAPON = ".*_(SWORD|AXE)", SWORD = ".*_SWORD",
	    TOOL = ".*_(PICKAXE|SHOVEL|AXE|HOE)", BREAKABLE = null;

    public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment("protection", "PROTECTION_ENVIRONMENTAL", 4, ARMOR);
    public static final Enchantment PROTECTION_FIRE = new Enchantment("fire_protection", "PROTECTION_FIRE", 4, ARMOR);
    public static final Enchantment PROTECTION_FALL = new Enchantment("feather_falling", "PROTECTION_FALL", 4, ".*_BOOTS");
    public static final Enchantment PROTECTION_EXPLOSIONS = new Enchantment("blast_protection", "PROTECTION_EXPLOSIONS", 4, ARMOR);
    public static final Enchantment PROTECTION_PROJECTILE = new Enchantment("projectile_protection", "PROTECTION_PROJECTILE", 4, ARMOR);
    public static final Enchantment OXYGEN = new Enchantment("respiration", "OXYGEN", 3, ".*_HELMET");
    public static final Enchantment WATER_WORKER = new Enchantment("aqua_affinity", "WATER_WORKER", 1, ".*_HELMET");
    public static final Enchantment THORNS = new Enchantment("thorns", "THORNS", 3, ARMOR);
    public static final Enchantment DEPTH_STRIDER = new Enchantment("depth_strider", "DEPTH_STRIDER", 3, ".*_BOOTS");
    public static final Enchantment FROST_WALKER = new Enchantment("frost_walker", "FROST_WALKER", 2, ".*_BOOTS");
    public static final Enchantment BINDING_CURSE = new Enchantment("binding_curse", "BINDING_CURSE", 1, ARMOR + "|ELYTRA");
    public static final Enchantment DAMAGE_ALL = new Enchantment("sharpness", "DAMAGE_ALL", 5, WEAPON);
    public static final Enchantment DAMAGE_UNDEAD = new Enchantment("smite", "DAMAGE_UNDEAD", 5, WEAPON);
    public static final Enchantment DAMAGE_ARTHROPODS = new Enchantment("bane_of_arthropods", "DAMAGE_ARTHROPODS", 5, WEAPON);
    public static final Enchantment KNOCKBACK = new Enchantment("knockback", "KNOCKBACK", 2, SWORD);
    public static final Enchantment FIRE_ASPECT = new Enchantment("fire_aspect", "FIRE_ASPECT", 2, SWORD);
    public static final Enchantment LOOT_BONUS_MOBS = new Enchantment("looting", "LOOT_BONUS_MOBS", 3, SWORD);
    public static final Enchantment SWEEPING_EDGE = new Enchantment("sweeping", "SWEEPING_EDGE", 3, SWORD);
    public static final Enchantment DIG_SPEED = new Enchantment("efficiency", "DIG_SPEED", 5, TOOL + "|SHEARS");
    public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch", "SILK_TOUCH", 1, TOOL);
    public static final Enchantment DURABILITY = new Enchantment("unbreaking", "DURABILITY", 3, BREAKABLE);
    public static final Enchantment LOOT_BONUS_BLOCKS = new Enchantment("fortune", "LOOT_BONUS_BLOCKS", 3, TOOL);
    public static final Enchantment ARROW_DAMAGE = new Enchantment("power", "ARROW_DAMAGE", 5, "BOW");
    public static final Enchantment ARROW_KNOCKBACK = new Enchantment("punch", "ARROW_KNOCKBACK", 2, "BOW");
    public static final Enchantment ARROW_FIRE = new Enchantment("flame", "ARROW_FIRE", 1, "BOW");
    public static final Enchantment ARROW_INFINITE = new Enchantment("infinity", "ARROW_INFINITE", 1, "BOW");
    public static final Enchantment LUCK = new Enchantment("luck_of_the_sea", "LUCK", 3, "FISHING_ROD");
    public static final Enchantment LURE = new Enchantment("lure", "LURE", 3, "FISHING_ROD");
    public static final Enchantment LOYALTY = new Enchantment("loyalty", "LOYALTY", 3, "TRIDENT");
    public static final Enchantment IMPALING = new Enchantment("impaling", "IMPALING", 5, "TRIDENT");
    public static final Enchantment RIPTIDE = new Enchantment("riptide", "RIPTIDE", 3, "TRIDENT");
    public static final Enchantment CHANNELING = new Enchantment("channeling", "CHANNELING", 1, "TRIDENT");
    public static final Enchantment MULTISHOT = new Enchantment("multishot", "MULTISHOT", 1, "CROSSBOW");
    public static final Enchantment QUICK_CHARGE = new Enchantment("quick_charge", "QUICK_CHARGE", 3, "CROSSBOW");
    public static final Enchantment PIERCING = new Enchantment("piercing", "PIERCING", 4, "CROSSBOW");
    public static final Enchantment MENDING = new Enchantment("mending", "MENDING", 1, BREAKABLE);
    public static final Enchantment VANISHING_CURSE = new Enchantment("vanishing_curse", "VANISHING_CURSE", 1, BREAKABLE);

    private final NamespacedKey key;
    private final String name;
    private final int maxLevel;
    private final String items;

    /** items: a pattern for the material names it goes on; null for anything that wears out. */
    private Enchantment(String key, String name, int maxLevel, String items) {
	this.key = NamespacedKey.minecraft(key);
	this.name = name;
	this.maxLevel = maxLevel;
	this.items = items;
	byKey.put(this.key, this);
	byName.put(name, this);
    }

    public NamespacedKey getKey() {
	return key;
    }

    public String getName() {
	return name;
    }

    public int getMaxLevel() {
	return maxLevel;
    }

    /**
     * The material name is matched against the items pattern, or, when the pattern is null, any
     * material with a durability above zero fits; CraftBukkit instead asks the server's own
     * enchantment whether the item fits.
     */
    public boolean canEnchantItem(ItemStack item) {
	if (item == null)
	    return false;
	return items == null ? item.getType().getMaxDurability() > 0 : item.getType().name().matches(items);
    }

    public static Enchantment getByKey(NamespacedKey key) {
	return key == null ? null : byKey.get(key);
    }

    public static Enchantment getByName(String name) {
	return name == null ? null : byName.get(name);
    }

    public static Enchantment[] values() {
	return byKey.values().toArray(new Enchantment[0]);
    }

    @Override
    public String toString() {
	return "Enchantment[" + key + ", " + name + "]";
    }
}
