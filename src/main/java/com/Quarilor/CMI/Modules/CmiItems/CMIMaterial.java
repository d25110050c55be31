/*
 * Each constant names a material the way the current server does and carries its legacy numeric id
 * and data value, with data 0 by default. The get overloads send Material, ItemStack and Block
 * through get(String), which tries constant names first and legacy id:data pairs second, and
 * returns NONE rather than null. getMaterial goes the other way through Material.getMaterial and
 * gives null where the server lacks the name. The is... checks test name suffixes; the static ones
 * take a Bukkit Material, so they also cover materials with no constant here.
 */
package com.Quarilor.CMI.Modules.CmiItems;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

/**
 * The materials by their current names, each with its legacy id and data value (-1 where the
 * material has no legacy id). NONE stands for anything unknown.
 */
public enum CMIMaterial {
    /**
     * Constants with -1 have no legacy id. get(int, int) returns NONE for any negative id, so
     * these can be found only by name.
     */
    NONE(-1), AIR(0), CAVE_AIR(-1), VOID_AIR(-1), WATER(9), LAVA(11), FIRE(51), REDSTONE_WIRE(55), PLAYER_WALL_HEAD(144),
    STONE(1), GRANITE(1, 1), DIORITE(1, 3), ANDESITE(1, 5), GRASS_BLOCK(2), DIRT(3), COARSE_DIRT(3, 1), PODZOL(3, 2),
    COBBLESTONE(4), MOSSY_COBBLESTONE(48), BEDROCK(7), SAND(12), GRAVEL(13), CLAY(82), OBSIDIAN(49), NETHERRACK(87),
    SOUL_SAND(88), GLOWSTONE(89), END_STONE(121), ICE(79), PACKED_ICE(174), SNOW_BLOCK(80), SANDSTONE(24), BRICKS(45),
    NETHER_BRICKS(112), PRISMARINE(168), SEA_LANTERN(169), MAGMA_BLOCK(213), BONE_BLOCK(216), HAY_BLOCK(170), SLIME_BLOCK(165),
    BARRIER(166), FARMLAND(60), CACTUS(81), PUMPKIN(86), JACK_O_LANTERN(91), MELON(103), TNT(46), BOOKSHELF(47), COAL_ORE(16),
    IRON_ORE(15), GOLD_ORE(14), DIAMOND_ORE(56), EMERALD_ORE(129), LAPIS_ORE(21), REDSTONE_ORE(73), NETHER_QUARTZ_ORE(153),
    COAL_BLOCK(173), IRON_BLOCK(42), GOLD_BLOCK(41), DIAMOND_BLOCK(57), EMERALD_BLOCK(133), LAPIS_BLOCK(22), REDSTONE_BLOCK(152),
    QUARTZ_BLOCK(155), OAK_LOG(17), SPRUCE_LOG(17, 1), BIRCH_LOG(17, 2), OAK_PLANKS(5), SPRUCE_PLANKS(5, 1), BIRCH_PLANKS(5, 2),
    OAK_LEAVES(18), OAK_STAIRS(53), OAK_FENCE(85), OAK_DOOR(324), GLASS(20), GLASS_PANE(102), IRON_BARS(101), CHEST(54),
    TRAPPED_CHEST(146), ENDER_CHEST(130), BARREL(-1), CRAFTING_TABLE(58), FURNACE(61), SMOKER(-1), BLAST_FURNACE(-1),
    CAMPFIRE(-1), ANVIL(145), ENCHANTING_TABLE(116), BEACON(138), HOPPER(154), DROPPER(158), DISPENSER(23), OBSERVER(218),
    PISTON(33), STICKY_PISTON(29), NOTE_BLOCK(25), JUKEBOX(84), SPAWNER(52), COMMAND_BLOCK(137), PLAYER_HEAD(397, 3),
    /**
     * The heads share id 397 and differ by data: 397 alone gives SKELETON_SKULL, and 397:3 gives
     * PLAYER_HEAD.
     */
    SKELETON_SKULL(397), WITHER_SKELETON_SKULL(397, 1), ZOMBIE_HEAD(397, 2), CREEPER_HEAD(397, 4), DRAGON_HEAD(397, 5),
    CAKE(354), OAK_SIGN(323), SPRUCE_SIGN(-1), BIRCH_SIGN(-1), JUNGLE_SIGN(-1), ACACIA_SIGN(-1), DARK_OAK_SIGN(-1),
    OAK_WALL_SIGN(68), SPRUCE_WALL_SIGN(-1), BIRCH_WALL_SIGN(-1), JUNGLE_WALL_SIGN(-1), ACACIA_WALL_SIGN(-1),
    DARK_OAK_WALL_SIGN(-1), GRASS(31, 1), TALL_GRASS(175, 2), FERN(31, 2), DEAD_BUSH(32), DANDELION(37), POPPY(38),
    OAK_SAPLING(6), SUGAR_CANE(338), BROWN_MUSHROOM(39), RED_MUSHROOM(40), VINE(106), LILY_PAD(111), COBWEB(30), SNOW(78),
    TORCH(50), REDSTONE_TORCH(76), LADDER(65), RAIL(66), POWERED_RAIL(27), LEVER(69), STONE_BUTTON(77), OAK_BUTTON(143),
    TRIPWIRE_HOOK(131), WHITE_WOOL(35), ORANGE_WOOL(35, 1), MAGENTA_WOOL(35, 2), LIGHT_BLUE_WOOL(35, 3), YELLOW_WOOL(35, 4),
    LIME_WOOL(35, 5), PINK_WOOL(35, 6), GRAY_WOOL(35, 7), LIGHT_GRAY_WOOL(35, 8), CYAN_WOOL(35, 9), PURPLE_WOOL(35, 10),
    BLUE_WOOL(35, 11), BROWN_WOOL(35, 12), GREEN_WOOL(35, 13), RED_WOOL(35, 14), BLACK_WOOL(35, 15), WHITE_STAINED_GLASS(95),
    ORANGE_STAINED_GLASS(95, 1), MAGENTA_STAINED_GLASS(95, 2), LIGHT_BLUE_STAINED_GLASS(95, 3), YELLOW_STAINED_GLASS(95, 4),
    LIME_STAINED_GLASS(95, 5), PINK_STAINED_GLASS(95, 6), GRAY_STAINED_GLASS(95, 7), LIGHT_GRAY_STAINED_GLASS(95, 8),
    CYAN_STAINED_GLASS(95, 9), PURPLE_STAINED_GLASS(95, 10), BLUE_STAINED_GLASS(95, 11), BROWN_STAINED_GLASS(95, 12),
    GREEN_STAINED_GLASS(95, 13), RED_STAINED_GLASS(95, 14), BLACK_STAINED_GLASS(95, 15), WHITE_STAINED_GLASS_PANE(160),
    ORANGE_STAINED_GLASS_PANE(160, 1), MAGENTA_STAINED_GLASS_PANE(160, 2), LIGHT_BLUE_STAINED_GLASS_PANE(160, 3),
    YELLOW_STAINED_GLASS_PANE(160, 4), LIME_STAINED_GLASS_PANE(160, 5), PINK_STAINED_GLASS_PANE(160, 6),
    GRAY_STAINED_GLASS_PANE(160, 7), LIGHT_GRAY_STAINED_GLASS_PANE(160, 8), CYAN_STAINED_GLASS_PANE(160, 9),
    PURPLE_STAINED_GLASS_PANE(160, 10), BLUE_STAINED_GLASS_PANE(160, 11), BROWN_STAINED_GLASS_PANE(160, 12),
    GREEN_STAINED_GLASS_PANE(160, 13), RED_STAINED_GLASS_PANE(160, 14), BLACK_STAINED_GLASS_PANE(160, 15), WHITE_BED(355),
    ORANGE_BED(355, 1), MAGENTA_BED(355, 2), LIGHT_BLUE_BED(355, 3), YELLOW_BED(355, 4), LIME_BED(355, 5), PINK_BED(355, 6),
    GRAY_BED(355, 7), LIGHT_GRAY_BED(355, 8), CYAN_BED(355, 9), PURPLE_BED(355, 10), BLUE_BED(355, 11), BROWN_BED(355, 12),
    GREEN_BED(355, 13), RED_BED(355, 14), BLACK_BED(355, 15), SHULKER_BOX(229), WHITE_SHULKER_BOX(219), ORANGE_SHULKER_BOX(220),
    MAGENTA_SHULKER_BOX(221), LIGHT_BLUE_SHULKER_BOX(222), YELLOW_SHULKER_BOX(223), LIME_SHULKER_BOX(224), PINK_SHULKER_BOX(225),
    GRAY_SHULKER_BOX(226), LIGHT_GRAY_SHULKER_BOX(227), CYAN_SHULKER_BOX(228), PURPLE_SHULKER_BOX(229), BLUE_SHULKER_BOX(230),
    BROWN_SHULKER_BOX(231), GREEN_SHULKER_BOX(232), RED_SHULKER_BOX(233), BLACK_SHULKER_BOX(234), WHITE_DYE(351, 15),
    ORANGE_DYE(351, 14), MAGENTA_DYE(351, 13), LIGHT_BLUE_DYE(351, 12), YELLOW_DYE(351, 11), LIME_DYE(351, 10), PINK_DYE(351, 9),
    GRAY_DYE(351, 8), LIGHT_GRAY_DYE(351, 7), CYAN_DYE(351, 6), PURPLE_DYE(351, 5), BLUE_DYE(351, 4), BROWN_DYE(351, 3),
    /**
     * BLACK_DYE and INK_SAC share 351:0, BROWN_DYE and COCOA_BEANS share 351:3, and WHITE_DYE and
     * BONE_MEAL share 351:15. A lookup by id returns the one declared first.
     */
    GREEN_DYE(351, 2), RED_DYE(351, 1), BLACK_DYE(351), INK_SAC(351), COCOA_BEANS(351, 3), BONE_MEAL(351, 15), STICK(280),
    COAL(263), CHARCOAL(263, 1), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), IRON_NUGGET(452), GOLD_NUGGET(371),
    EMERALD(388), LAPIS_LAZULI(351, 4), QUARTZ(406), REDSTONE(331), GLOWSTONE_DUST(348), STRING(287), FEATHER(288),
    GUNPOWDER(289), FLINT(318), LEATHER(334), BONE(352), SUGAR(353), PAPER(339), BOOK(340), SLIME_BALL(341), CLAY_BALL(337),
    BRICK(336), WHEAT(296), WHEAT_SEEDS(295), BREAD(297), APPLE(260), GOLDEN_APPLE(322), ENCHANTED_GOLDEN_APPLE(322, 1),
    PORKCHOP(319), COOKED_PORKCHOP(320), BEEF(363), COOKED_BEEF(364), CHICKEN(365), COOKED_CHICKEN(366), COD(349),
    COOKED_COD(350), CARROT(391), POTATO(392), BAKED_POTATO(393), MELON_SLICE(360), ROTTEN_FLESH(367), SPIDER_EYE(375),
    ARROW(262), COMPASS(345), CLOCK(347), MAP(395), FILLED_MAP(358), BLAZE_ROD(369), BLAZE_POWDER(377), GHAST_TEAR(370),
    NETHER_WART(372), ENDER_EYE(381), EXPERIENCE_BOTTLE(384), FIREWORK_ROCKET(401), FIRE_CHARGE(385), NAME_TAG(421), LEAD(420),
    GLASS_BOTTLE(374), BOWL(281), PRISMARINE_SHARD(409), NETHER_STAR(399), ITEM_FRAME(389), PAINTING(321), FLOWER_POT(390),
    CREEPER_SPAWN_EGG(383, 50), SKELETON_SPAWN_EGG(383, 51), SPIDER_SPAWN_EGG(383, 52), ZOMBIE_SPAWN_EGG(383, 54),
    ENDERMAN_SPAWN_EGG(383, 58), COW_SPAWN_EGG(383, 92), PIG_SPAWN_EGG(383, 90), SHEEP_SPAWN_EGG(383, 91),
    CHICKEN_SPAWN_EGG(383, 93), VILLAGER_SPAWN_EGG(383, 120), ENDER_PEARL(368), SNOWBALL(332), EGG(344), BUCKET(325),
    ARMOR_STAND(416), WRITTEN_BOOK(387), WATER_BUCKET(326), LAVA_BUCKET(327), MILK_BUCKET(335), POTION(373), SPLASH_POTION(438),
    LINGERING_POTION(441), WRITABLE_BOOK(386), ENCHANTED_BOOK(403), KNOWLEDGE_BOOK(453), SADDLE(329), MINECART(328),
    OAK_BOAT(333), TOTEM_OF_UNDYING(449), MUSHROOM_STEW(282), MUSIC_DISC_13(2256), MUSIC_DISC_CAT(2257), DEBUG_STICK(-1),
    WOODEN_SWORD(268), WOODEN_SHOVEL(269), WOODEN_PICKAXE(270), WOODEN_AXE(271), WOODEN_HOE(290), STONE_SWORD(272),
    STONE_SHOVEL(273), STONE_PICKAXE(274), STONE_AXE(275), STONE_HOE(291), IRON_SWORD(267), IRON_SHOVEL(256), IRON_PICKAXE(257),
    IRON_AXE(258), IRON_HOE(292), GOLDEN_SWORD(283), GOLDEN_SHOVEL(284), GOLDEN_PICKAXE(285), GOLDEN_AXE(286), GOLDEN_HOE(294),
    DIAMOND_SWORD(276), DIAMOND_SHOVEL(277), DIAMOND_PICKAXE(278), DIAMOND_AXE(279), DIAMOND_HOE(293), SHEARS(359),
    FLINT_AND_STEEL(259), FISHING_ROD(346), CARROT_ON_A_STICK(398), BOW(261), CROSSBOW(-1), TRIDENT(455), SHIELD(442),
    ELYTRA(443), TURTLE_HELMET(-1), LEATHER_HELMET(298), LEATHER_CHESTPLATE(299), LEATHER_LEGGINGS(300), LEATHER_BOOTS(301),
    CHAINMAIL_HELMET(302), CHAINMAIL_CHESTPLATE(303), CHAINMAIL_LEGGINGS(304), CHAINMAIL_BOOTS(305), IRON_HELMET(306),
    IRON_CHESTPLATE(307), IRON_LEGGINGS(308), IRON_BOOTS(309), GOLDEN_HELMET(314), GOLDEN_CHESTPLATE(315), GOLDEN_LEGGINGS(316),
    GOLDEN_BOOTS(317), DIAMOND_HELMET(310), DIAMOND_CHESTPLATE(311), DIAMOND_LEGGINGS(312), DIAMOND_BOOTS(313);

    /**
     * -1 when the material had no legacy id.
     */
    private final int legacyId;
    private final int legacyData;

    /**
     * One-argument constants take data value 0.
     */
    CMIMaterial(int legacyId) {
	this(legacyId, 0);
    }

    CMIMaterial(int legacyId, int legacyData) {
	this.legacyId = legacyId;
	this.legacyData = legacyData;
    }

    public int getId() {
	return legacyId;
    }

    public int getData() {
	return legacyData;
    }

    /**
     * The readable name, for example "Diamond Sword".
     */
    public String getName() {
	StringBuilder sb = new StringBuilder();
	for (String one : name().toLowerCase(Locale.ROOT).split("_")) {
	    if (sb.length() > 0)
		sb.append(' ');
	    // Capitalises each word: DIAMOND_SWORD gives "Diamond Sword", and MUSIC_DISC_13 gives
	    // "Music Disc 13", since digits have no upper case.
	    sb.append(Character.toUpperCase(one.charAt(0))).append(one.substring(1));
	}
	return sb.toString();
    }

    public String getBukkitName() {
	Material mat = getMaterial();
	// null for NONE and for names the running server does not know.
	return mat == null ? null : mat.name();
    }

    public String getMojangName() {
	// Built from the constant name alone, so it answers even for names the server lacks.
	return "minecraft:" + name().toLowerCase(Locale.ROOT);
    }

    /**
     * The server's material of the same name; null for NONE.
     */
    public Material getMaterial() {
	// Material.getMaterial gives null for an unknown name, so a constant the running server lacks
	// also gives null here.
	return this == NONE ? null : Material.getMaterial(name());
    }

    public ItemStack newItemStack() {
	return newItemStack(1);
    }

    public ItemStack newItemStack(int amount) {
	Material mat = getMaterial();
	// Falls back to air when there is no material, so callers always get a stack.
	return new ItemStack(mat == null ? Material.AIR : mat, amount);
    }

    /**
     * An overload, not an override of equals(Object): a null Material never matches, and neither
     * does NONE, whose material is null.
     */
    public boolean equals(Material mat) {
	return mat != null && getMaterial() == mat;
    }

    public boolean isNone() {
	return this == NONE;
    }

    public boolean isAir() {
	// The three kinds of air all count; NONE does not.
	return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public static boolean isAir(Material mat) {
	return get(mat).isAir();
    }

    public boolean isMonsterEgg() {
	return name().endsWith("_SPAWN_EGG");
    }

    public static CMIMaterial get(Material mat) {
	if (mat == null)
	    return NONE;
	// Goes through the string lookup, so a Bukkit material with no constant here comes back as
	// NONE.
	return get(mat.name());
    }

    public static CMIMaterial get(ItemStack item) {
	return item == null ? NONE : get(item.getType());
    }

    public static CMIMaterial get(Block block) {
	return block == null ? NONE : get(block.getType());
    }

    /**
     * By current name (case, a minecraft: prefix, spaces and dashes ignored), by readable name,
     * or by legacy id with an optional data value ("35:14"). NONE when nothing matches.
     */
    public static CMIMaterial get(String name) {
	if (name == null || name.isEmpty())
	    return NONE;
	// Upper-cases and turns runs of whitespace or dashes into one underscore, so "diamond sword"
	// and "Diamond-Sword" both become DIAMOND_SWORD.
	String n = name.toUpperCase(Locale.ROOT).replaceAll("[\\s-]+", "_");
	if (n.startsWith("MINECRAFT:"))
	    n = n.substring(10);
	for (CMIMaterial one : values()) {
	    // NONE is skipped here, yet the name "none" still ends as NONE when the number parse below
	    // fails.
	    if (one != NONE && one.name().equals(n))
		return one;
	}
	// Splits at the first colon only: "35:14" gives id 35 with data 14, which is RED_WOOL, and
	// "35" alone uses data 0, which is WHITE_WOOL. Any part that is not a number, as in "35:red",
	// gives NONE.
	String[] split = n.split(":", 2);
	try {
	    int id = Integer.parseInt(split[0]);
	    int data = split.length > 1 ? Integer.parseInt(split[1]) : 0;
	    return get(id, data);
	} catch (NumberFormatException e) {
	    return NONE;
	}
    }

    public static CMIMaterial get(int id, int data) {
	// Negative ids return NONE at once, so they never match the constants marked -1.
	if (id < 0)
	    return NONE;
	for (CMIMaterial one : values()) {
	    // A linear scan in declaration order: the first constant with both the same id and the
	    // same data wins.
	    if (one.legacyId == id && one.legacyData == data)
		return one;
	}
	return NONE;
    }

    public static boolean isMonsterEgg(Material mat) {
	// Tests the Bukkit name, so it counts any spawn egg the server has, even one with no constant
	// here.
	return mat != null && mat.name().endsWith("_SPAWN_EGG");
    }

    /** Doors of any wood or iron; trapdoors are not doors. */
    public boolean isDoor() {
	// Covers every door whose constant name ends in _DOOR.
	return name().endsWith("_DOOR") && !isTrapDoor();
    }

    public boolean isTrapDoor() {
	return name().endsWith("_TRAPDOOR");
    }

    public boolean isGate() {
	// Fence gates of every wood.
	return name().endsWith("_FENCE_GATE");
    }

    public boolean isButton() {
	return name().endsWith("_BUTTON");
    }

    /**
     * Whether the material is a sign, standing or on a wall.
     */
    public static boolean isSign(Material mat) {
	// Testing "SIGN" without an underscore matches both standing and wall signs of every wood.
	return mat != null && mat.name().endsWith("SIGN");
    }

    /** Shovels, pickaxes, axes, hoes, shears, flint and steel, fishing rods and carrot sticks. */
    public boolean isTool() {
	String n = name();
	// The suffix tests cover every tier, wooden to diamond; the other tools are matched by
	// constant.
	return n.endsWith("_SHOVEL") || n.endsWith("_PICKAXE") || n.endsWith("_AXE") || n.endsWith("_HOE") || this == SHEARS || this == FLINT_AND_STEEL
	    || this == FISHING_ROD || this == CARROT_ON_A_STICK;
    }

    /** Swords, bows, crossbows and tridents. */
    public boolean isWeapon() {
	return name().endsWith("_SWORD") || this == BOW || this == CROSSBOW || this == TRIDENT;
    }

    /** Helmets, chestplates, leggings, boots, elytras and shields. */
    public boolean isArmor() {
	String n = name();
	// Leather and chainmail pieces and the turtle helmet pass through the suffix tests; elytra and
	// shield are matched by constant.
	return n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS") || this == ELYTRA || this == SHIELD;
    }

    public static boolean isPotion(Material mat) {
	// POTION, SPLASH_POTION and LINGERING_POTION all end in POTION.
	return mat != null && mat.name().endsWith("POTION");
    }

    public static boolean isLeatherArmor(Material mat) {
	// Leather helmet, chestplate, leggings and boots pass. Horse armor is excluded by name, and
	// LEATHER itself lacks the underscore.
	return mat != null && mat.name().startsWith("LEATHER_") && !mat.name().equals("LEATHER_HORSE_ARMOR");
    }

    public boolean isBlock() {
	Material mat = getMaterial();
	// NONE and names the server lacks give false, as they have no material.
	return mat != null && mat.isBlock();
    }

    public static boolean isBed(Material mat) {
	// Beds of every colour.
	return mat != null && mat.name().endsWith("_BED");
    }

    public static boolean isShulkerBox(Material mat) {
	// Matches the plain shulker box and every coloured one.
	return mat != null && mat.name().endsWith("SHULKER_BOX");
    }
}
