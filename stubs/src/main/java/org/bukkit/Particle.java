// Stand-in for the Bukkit API (org.bukkit.Particle): the particles of 1.15; REDSTONE takes DustOptions.
package org.bukkit;

public enum Particle {
    EXPLOSION_NORMAL, EXPLOSION_LARGE, EXPLOSION_HUGE, FIREWORKS_SPARK, WATER_BUBBLE, WATER_SPLASH, WATER_WAKE, SUSPENDED, SUSPENDED_DEPTH, CRIT,
    CRIT_MAGIC, SMOKE_NORMAL, SMOKE_LARGE, SPELL, SPELL_INSTANT, SPELL_MOB, SPELL_MOB_AMBIENT, SPELL_WITCH, DRIP_WATER, DRIP_LAVA,
    VILLAGER_ANGRY, VILLAGER_HAPPY, TOWN_AURA, NOTE, PORTAL, ENCHANTMENT_TABLE, FLAME, LAVA, CLOUD, REDSTONE(DustOptions.class),
    /**
     * Every particle but REDSTONE reports Void as its data type here, where Bukkit gives ItemStack
     * for ITEM_CRACK and BlockData for BLOCK_CRACK, BLOCK_DUST and FALLING_DUST.
     */
    SNOWBALL, SNOW_SHOVEL, SLIME, HEART, BARRIER, ITEM_CRACK, BLOCK_CRACK, BLOCK_DUST, WATER_DROP, MOB_APPEARANCE, DRAGON_BREATH, END_ROD,
    DAMAGE_INDICATOR, SWEEP_ATTACK, FALLING_DUST, TOTEM, SPIT, SQUID_INK, BUBBLE_POP, CURRENT_DOWN, BUBBLE_COLUMN_UP, NAUTILUS, DOLPHIN,
    SNEEZE, CAMPFIRE_COSY_SMOKE, CAMPFIRE_SIGNAL_SMOKE, COMPOSTER, FLASH, FALLING_LAVA, LANDING_LAVA, FALLING_WATER, DRIPPING_HONEY,
    FALLING_HONEY, LANDING_HONEY, FALLING_NECTAR;

    private final Class<?> dataType;

    Particle() {
	this(Void.class);
    }

    Particle(Class<?> dataType) {
	this.dataType = dataType;
    }

    public Class<?> getDataType() {
	return dataType;
    }

    public static class DustOptions {
	private final Color color;
	private final float size;

	public DustOptions(Color color, float size) {
	    this.color = color;
	    this.size = size;
	}

	public Color getColor() {
	    return color;
	}

	public float getSize() {
	    return size;
	}
    }
}
