/*
 * Each constant mirrors a Bukkit EntityType of the same name. getType resolves it with valueOf,
 * which throws for a name the running server lacks, so the lookups and head methods catch that and
 * skip or return empty. Readable names come from splitting the constant name at underscores.
 * getHead builds a yellow-named item from the entries of getHeadTexturesMap, whose insertion order
 * sets both the default head and the numbering.
 */
package com.Quarilor.CMI.Modules.CmiItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import com.Quarilor.CMI.Modules.PlayerCombat.CMIEntitySubType;
import com.Quarilor.CMI.Modules.PlayerCombat.MobHeadInfo;

/**
 * The entity types by the server's names, with readable names; found by type or by name.
 */
public enum CMIEntityType {
    DROPPED_ITEM, EXPERIENCE_ORB, AREA_EFFECT_CLOUD, ELDER_GUARDIAN, WITHER_SKELETON, STRAY, EGG, LEASH_HITCH, PAINTING, ARROW,
    SNOWBALL, FIREBALL, SMALL_FIREBALL, ENDER_PEARL, ENDER_SIGNAL, SPLASH_POTION, THROWN_EXP_BOTTLE, ITEM_FRAME, WITHER_SKULL,
    PRIMED_TNT, FALLING_BLOCK, FIREWORK, HUSK, SPECTRAL_ARROW, SHULKER_BULLET, DRAGON_FIREBALL, ZOMBIE_VILLAGER, SKELETON_HORSE,
    ZOMBIE_HORSE, ARMOR_STAND, DONKEY, MULE, EVOKER_FANGS, EVOKER, VEX, VINDICATOR, ILLUSIONER, MINECART_COMMAND, BOAT, MINECART,
    MINECART_CHEST, MINECART_FURNACE, MINECART_TNT, MINECART_HOPPER, MINECART_MOB_SPAWNER, CREEPER, SKELETON, SPIDER, GIANT,
    ZOMBIE, SLIME, GHAST, PIG_ZOMBIE, ENDERMAN, CAVE_SPIDER, SILVERFISH, BLAZE, MAGMA_CUBE, ENDER_DRAGON, WITHER, BAT, WITCH,
    ENDERMITE, GUARDIAN, SHULKER, PIG, SHEEP, COW, CHICKEN, SQUID, WOLF, MUSHROOM_COW, SNOWMAN, OCELOT, IRON_GOLEM, HORSE,
    RABBIT, POLAR_BEAR, LLAMA, LLAMA_SPIT, PARROT, VILLAGER, ENDER_CRYSTAL, TURTLE, PHANTOM, TRIDENT, COD, SALMON, PUFFERFISH,
    TROPICAL_FISH, DROWNED, DOLPHIN, CAT, PANDA, PILLAGER, RAVAGER, TRADER_LLAMA, WANDERING_TRADER, FOX, BEE, FISHING_HOOK,
    LIGHTNING, PLAYER;

    public EntityType getType() {
	// Throws IllegalArgumentException when the server has no entity type of this name.
	return EntityType.valueOf(name());
    }

    /**
     * The readable name, for example "Wither Skeleton".
     */
    public String getName() {
	StringBuilder sb = new StringBuilder();
	for (String one : name().toLowerCase(Locale.ROOT).split("_")) {
	    if (sb.length() > 0)
		sb.append(' ');
	    // Each word is capitalised after lower-casing, so MUSHROOM_COW gives "Mushroom Cow".
	    sb.append(Character.toUpperCase(one.charAt(0))).append(one.substring(1));
	}
	return sb.toString();
    }

    public static CMIEntityType getByType(EntityType type) {
	return type == null ? null : getByName(type.name());
    }

    /**
     * By enum name, Minecraft name ("wither_skeleton") or readable name, case and spaces ignored.
     */
    public static CMIEntityType getByName(String name) {
	if (name == null)
	    return null;
	// Lower-cases, drops a minecraft: prefix and removes whitespace, underscores and dashes.
	// "Wither Skeleton" and "wither_skeleton" both become witherskeleton, which matches
	// WITHER_SKELETON with its underscores removed.
	String n = name.toLowerCase(Locale.ROOT).replace("minecraft:", "").replaceAll("[\\s_-]+", "");
	for (CMIEntityType one : values()) {
	    EntityType type;
	    try {
		type = one.getType();
	    } catch (IllegalArgumentException e) {
		continue;
	    }
	    // The second test compares against the server's own name for the type, when it gives one,
	    // so that name is found even where it differs from the constant. The first matching
	    // constant in declaration order wins.
	    if (one.name().replace("_", "").equalsIgnoreCase(n) || type.getName() != null && type.getName().replace("_", "").equals(n))
		return one;
	}
	return null;
    }

    /** By the entity's numeric id (a spawn egg's data value before 1.13); null when no type has it. */
    public static CMIEntityType getById(int id) {
	// EntityType.fromId gives null for an unknown id, and getByType passes that null through.
	return getByType(EntityType.fromId(id));
    }

    /**
     * The heads this mob drops by name: the game's own head for zombies, skeletons, creepers,
     * wither skeletons and the dragon (a baby zombie's too), a named player head for another
     * living mob; none for the player or a thing that doesn't live.
     */
    public LinkedHashMap<String, MobHeadInfo> getHeadTexturesMap() {
	LinkedHashMap<String, MobHeadInfo> map = new LinkedHashMap<>();
	EntityType type;
	try {
	    type = getType();
	} catch (IllegalArgumentException e) {
	    return map;
	}
	// Non-living entities such as arrows, and the player, get an empty map, so getHead returns
	// null for them.
	if (!type.isAlive() || this == PLAYER)
	    return map;
	Material mat = Material.PLAYER_HEAD;
	switch (this) {
	case ZOMBIE:
	    // Put first, so for a zombie the baby head is number 1 and is the one getHead(null)
	    // returns.
	    map.put("baby", new MobHeadInfo("baby", Material.ZOMBIE_HEAD,
		CMIEntitySubType.BABY));
	    mat = Material.ZOMBIE_HEAD;
	    break;
	case SKELETON:
	    mat = Material.SKELETON_SKULL;
	    break;
	case CREEPER:
	    mat = Material.CREEPER_HEAD;
	    break;
	case WITHER_SKELETON:
	    mat = Material.WITHER_SKELETON_SKULL;
	    break;
	case ENDER_DRAGON:
	    mat = Material.DRAGON_HEAD;
	    break;
	default:
	    break;
	}
	// Every living mob ends with a default entry: a player head unless the switch chose a
	// mob-specific one.
	map.put("default", new MobHeadInfo("default", mat));
	return map;
    }

    /**
     * The head by its name; the first one for null; null for none.
     */
    public ItemStack getHead(String name) {
	LinkedHashMap<String, MobHeadInfo> map = getHeadTexturesMap();
	// Names are looked up lower-cased, matching the lower-case keys the map is built with.
	MobHeadInfo info = name == null ? map.values().stream().findFirst().orElse(null) : map.get(name.toLowerCase(Locale.ROOT));
	if (info == null)
	    return null;
	ItemStack item = new ItemStack(info.getMaterial());
	ItemMeta meta = item.getItemMeta();
	// Only non-default entries show their name in brackets: "Zombie Head (baby)" but "Creeper
	// Head".
	meta.setDisplayName(ChatColor.YELLOW + getName() + " Head" + (info.getName().equals("default") ? "" : " (" + info.getName() + ")"));
	item.setItemMeta(meta);
	return item;
    }

    /**
     * The head by its number in the list from 1; the first one for null; null out of range.
     */
    public ItemStack getHead(Integer number) {
	if (number == null)
	    return getHead((String) null);
	List<String> names = new ArrayList<>(getHeadTexturesMap().keySet());
	// Numbers count from 1 in map order: for a zombie, 1 is baby and 2 is default, while 0 or 3
	// give null.
	return number < 1 || number > names.size() ? null : getHead(names.get(number - 1));
    }

    /**
     * The name shown to players.
     */
    public String getTranslatedName() {
	return getName();
    }
}
