// Stand-in for the Bukkit API (org.bukkit.Material): the common 1.15 blocks and items, each with its stack size, durability and block kind.
package org.bukkit;

import java.util.Locale;

public enum Material {
    // kinds: a air, s solid block, b other block, l block that is no item, u solid block stacking to 1, g solid block stacking
    // to 16, i item, 6 item stacking to 16, 1 item stacking to 1; a number is the durability of a tool or armour piece
    AIR('a'), CAVE_AIR('a'), VOID_AIR('a'), WATER('l'), LAVA('l'), FIRE('l'), REDSTONE_WIRE('l'), PLAYER_WALL_HEAD('l'),
    STONE('s'), GRANITE('s'), DIORITE('s'), ANDESITE('s'), GRASS_BLOCK('s'), DIRT('s'), COARSE_DIRT('s'), PODZOL('s'),
    COBBLESTONE('s'), MOSSY_COBBLESTONE('s'), BEDROCK('s'), SAND('s'), GRAVEL('s'), CLAY('s'), OBSIDIAN('s'), NETHERRACK('s'),
    SOUL_SAND('s'), GLOWSTONE('s'), END_STONE('s'), ICE('s'), PACKED_ICE('s'), SNOW_BLOCK('s'), SANDSTONE('s'), BRICKS('s'),
    NETHER_BRICKS('s'), PRISMARINE('s'), SEA_LANTERN('s'), MAGMA_BLOCK('s'), BONE_BLOCK('s'), HAY_BLOCK('s'), SLIME_BLOCK('s'),
    BARRIER('s'), FARMLAND('s'), CACTUS('s'), PUMPKIN('s'), JACK_O_LANTERN('s'), MELON('s'), TNT('s'), BOOKSHELF('s'),
    COAL_ORE('s'), IRON_ORE('s'), GOLD_ORE('s'), DIAMOND_ORE('s'), EMERALD_ORE('s'), LAPIS_ORE('s'), REDSTONE_ORE('s'),
    NETHER_QUARTZ_ORE('s'), COAL_BLOCK('s'), IRON_BLOCK('s'), GOLD_BLOCK('s'), DIAMOND_BLOCK('s'), EMERALD_BLOCK('s'),
    LAPIS_BLOCK('s'), REDSTONE_BLOCK('s'), QUARTZ_BLOCK('s'), OAK_LOG('s'), SPRUCE_LOG('s'), BIRCH_LOG('s'), OAK_PLANKS('s'),
    SPRUCE_PLANKS('s'), BIRCH_PLANKS('s'), OAK_LEAVES('s'), OAK_STAIRS('s'), OAK_FENCE('s'), OAK_DOOR('s'), GLASS('s'),
    GLASS_PANE('s'), IRON_BARS('s'), CHEST('s'), TRAPPED_CHEST('s'), ENDER_CHEST('s'), BARREL('s'), CRAFTING_TABLE('s'),
    FURNACE('s'), SMOKER('s'), BLAST_FURNACE('s'), CAMPFIRE('s'), ANVIL('s'), ENCHANTING_TABLE('s'), BEACON('s'), HOPPER('s'),
    DROPPER('s'), DISPENSER('s'), OBSERVER('s'), PISTON('s'), STICKY_PISTON('s'), NOTE_BLOCK('s'), JUKEBOX('s'), SPAWNER('s'),
    COMMAND_BLOCK('s'), PLAYER_HEAD('s'), SKELETON_SKULL('s'), WITHER_SKELETON_SKULL('s'), ZOMBIE_HEAD('s'), CREEPER_HEAD('s'),
    DRAGON_HEAD('s'), CAKE('u'), OAK_SIGN('g'), SPRUCE_SIGN('g'), BIRCH_SIGN('g'), JUNGLE_SIGN('g'), ACACIA_SIGN('g'),
    DARK_OAK_SIGN('g'), OAK_WALL_SIGN('l'), SPRUCE_WALL_SIGN('l'), BIRCH_WALL_SIGN('l'), JUNGLE_WALL_SIGN('l'),
    ACACIA_WALL_SIGN('l'), DARK_OAK_WALL_SIGN('l'),
    GRASS('b'), TALL_GRASS('b'), FERN('b'), DEAD_BUSH('b'), DANDELION('b'), POPPY('b'), OAK_SAPLING('b'), SUGAR_CANE('b'),
    BROWN_MUSHROOM('b'), RED_MUSHROOM('b'), VINE('b'), LILY_PAD('b'), COBWEB('b'), SNOW('b'), TORCH('b'), REDSTONE_TORCH('b'),
    LADDER('b'), RAIL('b'), POWERED_RAIL('b'), LEVER('b'), STONE_BUTTON('b'), OAK_BUTTON('b'), TRIPWIRE_HOOK('b'),
    WHITE_WOOL('s'), ORANGE_WOOL('s'), MAGENTA_WOOL('s'), LIGHT_BLUE_WOOL('s'), YELLOW_WOOL('s'), LIME_WOOL('s'), PINK_WOOL('s'),
    GRAY_WOOL('s'), LIGHT_GRAY_WOOL('s'), CYAN_WOOL('s'), PURPLE_WOOL('s'), BLUE_WOOL('s'), BROWN_WOOL('s'), GREEN_WOOL('s'),
    RED_WOOL('s'), BLACK_WOOL('s'),
    WHITE_STAINED_GLASS('s'), ORANGE_STAINED_GLASS('s'), MAGENTA_STAINED_GLASS('s'), LIGHT_BLUE_STAINED_GLASS('s'),
    YELLOW_STAINED_GLASS('s'), LIME_STAINED_GLASS('s'), PINK_STAINED_GLASS('s'), GRAY_STAINED_GLASS('s'),
    LIGHT_GRAY_STAINED_GLASS('s'), CYAN_STAINED_GLASS('s'), PURPLE_STAINED_GLASS('s'), BLUE_STAINED_GLASS('s'),
    BROWN_STAINED_GLASS('s'), GREEN_STAINED_GLASS('s'), RED_STAINED_GLASS('s'), BLACK_STAINED_GLASS('s'),
    WHITE_STAINED_GLASS_PANE('s'), ORANGE_STAINED_GLASS_PANE('s'), MAGENTA_STAINED_GLASS_PANE('s'),
    LIGHT_BLUE_STAINED_GLASS_PANE('s'), YELLOW_STAINED_GLASS_PANE('s'), LIME_STAINED_GLASS_PANE('s'), PINK_STAINED_GLASS_PANE('s'),
    GRAY_STAINED_GLASS_PANE('s'), LIGHT_GRAY_STAINED_GLASS_PANE('s'), CYAN_STAINED_GLASS_PANE('s'),
    PURPLE_STAINED_GLASS_PANE('s'), BLUE_STAINED_GLASS_PANE('s'), BROWN_STAINED_GLASS_PANE('s'), GREEN_STAINED_GLASS_PANE('s'),
    RED_STAINED_GLASS_PANE('s'), BLACK_STAINED_GLASS_PANE('s'),
    WHITE_BED('u'), ORANGE_BED('u'), MAGENTA_BED('u'), LIGHT_BLUE_BED('u'), YELLOW_BED('u'), LIME_BED('u'), PINK_BED('u'),
    GRAY_BED('u'), LIGHT_GRAY_BED('u'), CYAN_BED('u'), PURPLE_BED('u'), BLUE_BED('u'), BROWN_BED('u'), GREEN_BED('u'), RED_BED('u'),
    BLACK_BED('u'),
    SHULKER_BOX('u'), WHITE_SHULKER_BOX('u'), ORANGE_SHULKER_BOX('u'), MAGENTA_SHULKER_BOX('u'), LIGHT_BLUE_SHULKER_BOX('u'),
    YELLOW_SHULKER_BOX('u'), LIME_SHULKER_BOX('u'), PINK_SHULKER_BOX('u'), GRAY_SHULKER_BOX('u'), LIGHT_GRAY_SHULKER_BOX('u'),
    CYAN_SHULKER_BOX('u'), PURPLE_SHULKER_BOX('u'), BLUE_SHULKER_BOX('u'), BROWN_SHULKER_BOX('u'), GREEN_SHULKER_BOX('u'),
    RED_SHULKER_BOX('u'), BLACK_SHULKER_BOX('u'),
    WHITE_DYE('i'), ORANGE_DYE('i'), MAGENTA_DYE('i'), LIGHT_BLUE_DYE('i'), YELLOW_DYE('i'), LIME_DYE('i'), PINK_DYE('i'),
    GRAY_DYE('i'), LIGHT_GRAY_DYE('i'), CYAN_DYE('i'), PURPLE_DYE('i'), BLUE_DYE('i'), BROWN_DYE('i'), GREEN_DYE('i'), RED_DYE('i'),
    BLACK_DYE('i'), INK_SAC('i'), COCOA_BEANS('i'), BONE_MEAL('i'),
    STICK('i'), COAL('i'), CHARCOAL('i'), DIAMOND('i'), IRON_INGOT('i'), GOLD_INGOT('i'), IRON_NUGGET('i'), GOLD_NUGGET('i'),
    EMERALD('i'), LAPIS_LAZULI('i'), QUARTZ('i'), REDSTONE('i'), GLOWSTONE_DUST('i'), STRING('i'), FEATHER('i'), GUNPOWDER('i'),
    FLINT('i'), LEATHER('i'), BONE('i'), SUGAR('i'), PAPER('i'), BOOK('i'), SLIME_BALL('i'), CLAY_BALL('i'), BRICK('i'),
    WHEAT('i'), WHEAT_SEEDS('i'), BREAD('i'), APPLE('i'), GOLDEN_APPLE('i'), ENCHANTED_GOLDEN_APPLE('i'), PORKCHOP('i'),
    COOKED_PORKCHOP('i'), BEEF('i'), COOKED_BEEF('i'), CHICKEN('i'), COOKED_CHICKEN('i'), COD('i'), COOKED_COD('i'), CARROT('i'),
    POTATO('i'), BAKED_POTATO('i'), MELON_SLICE('i'), ROTTEN_FLESH('i'), SPIDER_EYE('i'), ARROW('i'), COMPASS('i'), CLOCK('i'),
    MAP('i'), FILLED_MAP('i'), BLAZE_ROD('i'), BLAZE_POWDER('i'), GHAST_TEAR('i'), NETHER_WART('i'), ENDER_EYE('i'),
    EXPERIENCE_BOTTLE('i'), FIREWORK_ROCKET('i'), FIRE_CHARGE('i'), NAME_TAG('i'), LEAD('i'), GLASS_BOTTLE('i'), BOWL('i'),
    PRISMARINE_SHARD('i'), NETHER_STAR('i'), ITEM_FRAME('i'), PAINTING('i'), FLOWER_POT('i'),
    CREEPER_SPAWN_EGG('i'), SKELETON_SPAWN_EGG('i'), SPIDER_SPAWN_EGG('i'), ZOMBIE_SPAWN_EGG('i'), ENDERMAN_SPAWN_EGG('i'),
    COW_SPAWN_EGG('i'), PIG_SPAWN_EGG('i'), SHEEP_SPAWN_EGG('i'), CHICKEN_SPAWN_EGG('i'), VILLAGER_SPAWN_EGG('i'),
    ENDER_PEARL('6'), SNOWBALL('6'), EGG('6'), BUCKET('6'), ARMOR_STAND('6'), WRITTEN_BOOK('6'),
    WATER_BUCKET('1'), LAVA_BUCKET('1'), MILK_BUCKET('1'), POTION('1'), SPLASH_POTION('1'), LINGERING_POTION('1'),
    WRITABLE_BOOK('1'), ENCHANTED_BOOK('1'), KNOWLEDGE_BOOK('1'), SADDLE('1'), MINECART('1'), OAK_BOAT('1'),
    TOTEM_OF_UNDYING('1'), MUSHROOM_STEW('1'), MUSIC_DISC_13('1'), MUSIC_DISC_CAT('1'), DEBUG_STICK('1'),
    WOODEN_SWORD(59), WOODEN_SHOVEL(59), WOODEN_PICKAXE(59), WOODEN_AXE(59), WOODEN_HOE(59),
    STONE_SWORD(131), STONE_SHOVEL(131), STONE_PICKAXE(131), STONE_AXE(131), STONE_HOE(131),
    IRON_SWORD(250), IRON_SHOVEL(250), IRON_PICKAXE(250), IRON_AXE(250), IRON_HOE(250),
    GOLDEN_SWORD(32), GOLDEN_SHOVEL(32), GOLDEN_PICKAXE(32), GOLDEN_AXE(32), GOLDEN_HOE(32),
    DIAMOND_SWORD(1561), DIAMOND_SHOVEL(1561), DIAMOND_PICKAXE(1561), DIAMOND_AXE(1561), DIAMOND_HOE(1561),
    SHEARS(238), FLINT_AND_STEEL(64), FISHING_ROD(64), CARROT_ON_A_STICK(25), BOW(384), CROSSBOW(326), TRIDENT(250),
    SHIELD(336), ELYTRA(432), TURTLE_HELMET(275),
    LEATHER_HELMET(55), LEATHER_CHESTPLATE(80), LEATHER_LEGGINGS(75), LEATHER_BOOTS(65),
    CHAINMAIL_HELMET(165), CHAINMAIL_CHESTPLATE(240), CHAINMAIL_LEGGINGS(225), CHAINMAIL_BOOTS(195),
    IRON_HELMET(165), IRON_CHESTPLATE(240), IRON_LEGGINGS(225), IRON_BOOTS(195),
    GOLDEN_HELMET(77), GOLDEN_CHESTPLATE(112), GOLDEN_LEGGINGS(105), GOLDEN_BOOTS(91),
    DIAMOND_HELMET(363), DIAMOND_CHESTPLATE(528), DIAMOND_LEGGINGS(495), DIAMOND_BOOTS(429);

    private final char kind;
    private final short durability;

    Material(char kind) {
	this.kind = kind;
	this.durability = 0;
    }

    Material(int durability) {
	this.kind = '1';
	this.durability = (short) durability;
    }

    public int getMaxStackSize() {
	return "u1".indexOf(kind) >= 0 ? 1 : "g6".indexOf(kind) >= 0 ? 16 : 64;
    }

    public short getMaxDurability() {
	return durability;
    }

    public boolean isBlock() {
	return "asblug".indexOf(kind) >= 0;
    }

    public boolean isSolid() {
	return "sug".indexOf(kind) >= 0;
    }

    public boolean isItem() {
	return kind != 'l';
    }

    public static Material getMaterial(String name) {
	try {
	    return name == null ? null : valueOf(name);
	} catch (IllegalArgumentException e) {
	    return null;
	}
    }

    /** Like Bukkit: case and "minecraft:" ignored, spaces and dashes read as underscores. */
    public static Material matchMaterial(String name) {
	// A null name gives null here, where Bukkit rejects it with an IllegalArgumentException.
	if (name == null)
	    return null;
	String n = name.toUpperCase(Locale.ROOT);
	// The prefix is stripped after upper-casing, so "MINECRAFT:stone" matches here; Bukkit strips
	// only a lower-case "minecraft:" prefix, before upper-casing.
	if (n.startsWith("MINECRAFT:"))
	    n = n.substring(10);
	// Whitespace and dashes become underscores here, whereas Bukkit turns runs of whitespace into
	// underscores and then deletes every non-word character, so a dash there disappears instead of
	// becoming an underscore.
	return getMaterial(n.replaceAll("[\\s-]+", "_"));
    }
}
