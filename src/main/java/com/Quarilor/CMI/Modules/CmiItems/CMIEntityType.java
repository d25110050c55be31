package com.Quarilor.CMI.Modules.CmiItems;

import java.util.Locale;

import org.bukkit.entity.EntityType;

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
	String n = name.toLowerCase(Locale.ROOT).replace("minecraft:", "").replaceAll("[\\s_-]+", "");
	for (CMIEntityType one : values()) {
	    EntityType type = one.getType();
	    if (one.name().replace("_", "").equalsIgnoreCase(n) || type.getName() != null && type.getName().replace("_", "").equals(n))
		return one;
	}
	return null;
    }

    // ---- old versions ----
    /** By the entity's numeric id (a spawn egg's data value before 1.13); null when no type has it. */
    public static CMIEntityType getById(int id) {
	return getByType(EntityType.fromId(id));
    }

    // ---- player 3 ----

    /**
     * The name shown to players.
     */
    public String getTranslatedName() {
	return getName();
    }
}
