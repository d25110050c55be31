/*
 * Wraps a biome and turns its enum name into readable words.
 */
package com.Quarilor.CMI.Containers;

import org.bukkit.block.Biome;

/**
 * A biome as players read it.
 */
public class CMIBiome {

    private final Biome biome;

    public CMIBiome(Biome biome) {
	this.biome = biome;
    }

    /**
     * The biome's name in words: "Snowy tundra"; "Unknown" without one.
     */
    public String getBiomeName() {
	if (biome == null)
	    return "Unknown";
	// Underscores become spaces and the text is lowercased; then only the first letter is raised.
	// For example, SNOWY_TUNDRA becomes "Snowy tundra".
	String n = biome.name().replace('_', ' ').toLowerCase();
	return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }
}
