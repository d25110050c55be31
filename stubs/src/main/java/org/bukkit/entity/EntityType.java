// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): the entity types of 1.15, their names, ids and API interfaces.
package org.bukkit.entity;

import java.util.Locale;

/**
 * getEntityClass often gives a broader interface than Bukkit does, such as Monster for CREEPER or
 * Tameable for WOLF where Bukkit gives Creeper and Wolf, so casts to the specific interfaces have
 * no matching type here.
 */
public enum EntityType {
    DROPPED_ITEM("item", Item.class, 1),
    EXPERIENCE_ORB("experience_orb", ExperienceOrb.class, 2),
    AREA_EFFECT_CLOUD("area_effect_cloud", Entity.class, 3),
    ELDER_GUARDIAN("elder_guardian", Monster.class, 4),
    WITHER_SKELETON("wither_skeleton", Monster.class, 5),
    STRAY("stray", Monster.class, 6),
    EGG("egg", Egg.class, 7),
    LEASH_HITCH("leash_knot", Entity.class, 8),
    PAINTING("painting", Entity.class, 9),
    ARROW("arrow", Arrow.class, 10),
    SNOWBALL("snowball", Snowball.class, 11),
    FIREBALL("fireball", LargeFireball.class, 12),
    SMALL_FIREBALL("small_fireball", SmallFireball.class, 13),
    ENDER_PEARL("ender_pearl", ThrowableProjectile.class, 14),
    ENDER_SIGNAL("eye_of_ender", Entity.class, 15),
    SPLASH_POTION("potion", ThrowableProjectile.class, 16),
    THROWN_EXP_BOTTLE("experience_bottle", ThrownExpBottle.class, 17),
    ITEM_FRAME("item_frame", Entity.class, 18),
    WITHER_SKULL("wither_skull", WitherSkull.class, 19),
    PRIMED_TNT("tnt", TNTPrimed.class, 20),
    FALLING_BLOCK("falling_block", FallingBlock.class, 21),
    FIREWORK("firework_rocket", Projectile.class, 22),
    HUSK("husk", Monster.class, 23),
    SPECTRAL_ARROW("spectral_arrow", SpectralArrow.class, 24),
    SHULKER_BULLET("shulker_bullet", ShulkerBullet.class, 25),
    DRAGON_FIREBALL("dragon_fireball", Fireball.class, 26),
    ZOMBIE_VILLAGER("zombie_villager", Monster.class, 27),
    SKELETON_HORSE("skeleton_horse", AbstractHorse.class, 28),
    ZOMBIE_HORSE("zombie_horse", AbstractHorse.class, 29),
    ARMOR_STAND("armor_stand", ArmorStand.class, 30),
    DONKEY("donkey", Donkey.class, 31),
    MULE("mule", Mule.class, 32),
    EVOKER_FANGS("evoker_fangs", Entity.class, 33),
    EVOKER("evoker", Monster.class, 34),
    VEX("vex", Vex.class, 35),
    VINDICATOR("vindicator", Monster.class, 36),
    ILLUSIONER("illusioner", Monster.class, 37),
    MINECART_COMMAND("command_block_minecart", Minecart.class, 40),
    BOAT("boat", Boat.class, 41),
    MINECART("minecart", Minecart.class, 42),
    MINECART_CHEST("chest_minecart", Minecart.class, 43),
    MINECART_FURNACE("furnace_minecart", Minecart.class, 44),
    MINECART_TNT("tnt_minecart", Minecart.class, 45),
    MINECART_HOPPER("hopper_minecart", Minecart.class, 46),
    MINECART_MOB_SPAWNER("spawner_minecart", Minecart.class, 47),
    CREEPER("creeper", Monster.class, 50),
    SKELETON("skeleton", Monster.class, 51),
    SPIDER("spider", Monster.class, 52),
    GIANT("giant", Monster.class, 53),
    ZOMBIE("zombie", Monster.class, 54),
    SLIME("slime", Mob.class, 55),
    GHAST("ghast", Mob.class, 56),
    PIG_ZOMBIE("zombie_pigman", Monster.class, 57),
    ENDERMAN("enderman", Monster.class, 58),
    CAVE_SPIDER("cave_spider", Monster.class, 59),
    SILVERFISH("silverfish", Monster.class, 60),
    BLAZE("blaze", Monster.class, 61),
    MAGMA_CUBE("magma_cube", Mob.class, 62),
    ENDER_DRAGON("ender_dragon", Mob.class, 63),
    WITHER("wither", Monster.class, 64),
    BAT("bat", Mob.class, 65),
    WITCH("witch", Monster.class, 66),
    ENDERMITE("endermite", Monster.class, 67),
    GUARDIAN("guardian", Monster.class, 68),
    SHULKER("shulker", Mob.class, 69),
    PIG("pig", Animals.class, 90),
    SHEEP("sheep", Animals.class, 91),
    COW("cow", Animals.class, 92),
    CHICKEN("chicken", Animals.class, 93),
    SQUID("squid", Creature.class, 94),
    WOLF("wolf", Tameable.class, 95),
    MUSHROOM_COW("mooshroom", Animals.class, 96),
    SNOWMAN("snow_golem", Creature.class, 97),
    OCELOT("ocelot", Animals.class, 98),
    IRON_GOLEM("iron_golem", Creature.class, 99),
    HORSE("horse", AbstractHorse.class, 100),
    RABBIT("rabbit", Animals.class, 101),
    POLAR_BEAR("polar_bear", Animals.class, 102),
    LLAMA("llama", Llama.class, 103),
    LLAMA_SPIT("llama_spit", LlamaSpit.class, 104),
    PARROT("parrot", Tameable.class, 105),
    VILLAGER("villager", Ageable.class, 120),
    ENDER_CRYSTAL("end_crystal", Entity.class, 200),
    TURTLE("turtle", Animals.class, -1),
    PHANTOM("phantom", Mob.class, -1),
    TRIDENT("trident", Trident.class, -1),
    COD("cod", Creature.class, -1),
    SALMON("salmon", Creature.class, -1),
    PUFFERFISH("pufferfish", Creature.class, -1),
    TROPICAL_FISH("tropical_fish", Creature.class, -1),
    DROWNED("drowned", Monster.class, -1),
    DOLPHIN("dolphin", Creature.class, -1),
    CAT("cat", Tameable.class, -1),
    PANDA("panda", Animals.class, -1),
    PILLAGER("pillager", Monster.class, -1),
    RAVAGER("ravager", Monster.class, -1),
    TRADER_LLAMA("trader_llama", Llama.class, -1),
    WANDERING_TRADER("wandering_trader", Ageable.class, -1),
    FOX("fox", Animals.class, -1),
    BEE("bee", Animals.class, -1),
    FISHING_HOOK("fishing_bobber", Projectile.class, -1),
    LIGHTNING("lightning_bolt", Entity.class, -1),
    PLAYER("player", Player.class, -1),
    /**
     * UNKNOWN carries Entity.class here, where Bukkit's UNKNOWN has a null class; isAlive still
     * gives false in both.
     */
    UNKNOWN(null, Entity.class, -1);

    private final String name;
    private final Class<? extends Entity> clazz;
    private final short typeId;

    EntityType(String name, Class<? extends Entity> clazz, int typeId) {
	this.name = name;
	this.clazz = clazz;
	this.typeId = (short) typeId;
    }

    public String getName() {
	return name;
    }

    public Class<? extends Entity> getEntityClass() {
	return clazz;
    }

    public short getTypeId() {
	return typeId;
    }

    public boolean isAlive() {
	return LivingEntity.class.isAssignableFrom(clazz);
    }

    public boolean isSpawnable() {
	return this != PLAYER && this != UNKNOWN && this != FISHING_HOOK && this != LIGHTNING;
    }

    public static EntityType fromName(String name) {
	if (name == null)
	    return null;
	for (EntityType t : values())
	    if (name.toLowerCase(Locale.ROOT).equals(t.name))
		return t;
	return null;
    }

    public static EntityType fromId(int id) {
	if (id < 0)
	    return null;
	for (EntityType t : values())
	    if (t.typeId == id)
		return t;
	return null;
    }
}
