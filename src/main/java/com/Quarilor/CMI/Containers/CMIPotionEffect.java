/*
 * Pairs each effect's game name with the server's PotionEffectType name. get normalises the typed
 * text and matches it against either name, then looks up the type by the server name.
 */
package com.Quarilor.CMI.Containers;

import org.bukkit.potion.PotionEffectType;

/**
 * Potion effects under the names players type: the game's own names ("night_vision", "slowness")
 * next to the server's ("SLOW"), with or without underscores.
 */
public enum CMIPotionEffect {
    SPEED("SPEED"), SLOWNESS("SLOW"), HASTE("FAST_DIGGING"), MINING_FATIGUE("SLOW_DIGGING"), STRENGTH("INCREASE_DAMAGE"), INSTANT_HEALTH("HEAL"),
    INSTANT_DAMAGE("HARM"), JUMP_BOOST("JUMP"), NAUSEA("CONFUSION"), REGENERATION("REGENERATION"), RESISTANCE("DAMAGE_RESISTANCE"),
    FIRE_RESISTANCE("FIRE_RESISTANCE"), WATER_BREATHING("WATER_BREATHING"), INVISIBILITY("INVISIBILITY"), BLINDNESS("BLINDNESS"),
    NIGHT_VISION("NIGHT_VISION"), HUNGER("HUNGER"), WEAKNESS("WEAKNESS"), POISON("POISON"), WITHER("WITHER"), HEALTH_BOOST("HEALTH_BOOST"),
    ABSORPTION("ABSORPTION"), SATURATION("SATURATION"), GLOWING("GLOWING"), LEVITATION("LEVITATION"), LUCK("LUCK"), UNLUCK("UNLUCK"),
    SLOW_FALLING("SLOW_FALLING"), CONDUIT_POWER("CONDUIT_POWER"), DOLPHINS_GRACE("DOLPHINS_GRACE"), BAD_OMEN("BAD_OMEN"),
    HERO_OF_THE_VILLAGE("HERO_OF_THE_VILLAGE");

    /**
     * This is the server-side name given to PotionEffectType.getByName.
     */
    private final String bukkitName;

    CMIPotionEffect(String bukkitName) {
	this.bukkitName = bukkitName;
    }

    /**
     * The server's effect type for a typed name, case and underscores ignored; null when the name
     * is no effect or the server lacks it.
     */
    public static PotionEffectType get(String name) {
	if (name == null)
	    return null;
	// Underscores and spaces are removed and the text lowercased. So "Night Vision" becomes
	// "nightvision" and matches NIGHT_VISION. "slow" matches the server name of SLOWNESS, and the
	// type is then fetched as "SLOW". The first match in declaration order wins.
	String n = name.replace("_", "").replace(" ", "").toLowerCase();
	for (CMIPotionEffect one : values()) {
	    if (one.name().replace("_", "").toLowerCase().equals(n) || one.bukkitName.replace("_", "").toLowerCase().equals(n))
		return PotionEffectType.getByName(one.bukkitName);
	}
	return null;
    }
}
