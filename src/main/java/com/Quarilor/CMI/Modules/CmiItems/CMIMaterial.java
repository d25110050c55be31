package com.Quarilor.CMI.Modules.CmiItems;

import java.util.Locale;

import org.bukkit.block.Block;

/**
 * Materials by name as homes use them for their icons. A short list until the item manager's
 * full material list comes in.
 */
public enum CMIMaterial {
    NONE, AIR, CAVE_AIR, VOID_AIR, STONE, GRASS_BLOCK, DIRT, COBBLESTONE, SAND, OAK_PLANKS, OAK_LOG, GLASS, BRICKS, WHITE_BED, RED_BED, CHEST,
    DIAMOND_BLOCK, GOLD_BLOCK, IRON_BLOCK;

    public boolean isAir() {
	return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isNone() {
	return this == NONE;
    }

    /**
     * The material by name (case and a minecraft: prefix ignored); NONE for an unknown name.
     */
    public static CMIMaterial get(String name) {
	if (name == null)
	    return NONE;
	String n = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "");
	for (CMIMaterial one : values())
	    if (one.name().equals(n))
		return one;
	return NONE;
    }

    public static CMIMaterial get(Block block) {
	if (block == null)
	    return NONE;
	String data = block.getBlockData().getAsString();
	int i = data.indexOf('[');
	return get(i < 0 ? data : data.substring(0, i));
    }
}
