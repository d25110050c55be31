// Stand-in for CraftBukkit's CraftMagicNumbers (org.bukkit.craftbukkit.v1_15_R1.util): Minecraft's block behind a material, with 1.15's hardness and resistance for the common blocks.
package org.bukkit.craftbukkit.v1_15_R1.util;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.v1_15_R1.Block;

import org.bukkit.Material;

public final class CraftMagicNumbers {
    private static final Map<Material, Block> BLOCKS = new HashMap<>();

    static {
	put(Material.STONE, 1.5F, 6F);
	put(Material.COBBLESTONE, 2F, 6F);
	put(Material.DIRT, 0.5F, 0.5F);
	put(Material.GRASS_BLOCK, 0.6F, 0.6F);
	put(Material.SAND, 0.5F, 0.5F);
	put(Material.OBSIDIAN, 50F, 1200F);
	put(Material.BEDROCK, -1F, 3600000F);
	put(Material.SPAWNER, 5F, 5F);
    }

    private static void put(Material m, float strength, float durability) {
	BLOCKS.put(m, new Block(strength, durability));
    }

    /**
     * Every block material has its block; one not listed above breaks at once and withstands nothing.
     */
    public static Block getBlock(Material material) {
	if (material == null || !material.isBlock())
	    return null;
	return BLOCKS.computeIfAbsent(material, m -> new Block(0F, 0F));
    }
}
