// Stand-in for the Bukkit API (org.bukkit.Effect): the world effects (sounds and visuals) of 1.15.
package org.bukkit;

public enum Effect {
    CLICK2(1000, Type.SOUND), CLICK1(1001, Type.SOUND), BOW_FIRE(1002, Type.SOUND), DOOR_TOGGLE(1006, Type.SOUND), IRON_DOOR_TOGGLE(1005, Type.SOUND),
    TRAPDOOR_TOGGLE(1007, Type.SOUND), FENCE_GATE_TOGGLE(1008, Type.SOUND), EXTINGUISH(1009, Type.SOUND), RECORD_PLAY(1010, Type.SOUND),
    GHAST_SHRIEK(1015, Type.SOUND), GHAST_SHOOT(1016, Type.SOUND), BLAZE_SHOOT(1018, Type.SOUND), ZOMBIE_CHEW_WOODEN_DOOR(1019, Type.SOUND),
    ZOMBIE_CHEW_IRON_DOOR(1020, Type.SOUND), ZOMBIE_DESTROY_DOOR(1021, Type.SOUND), ANVIL_BREAK(1029, Type.SOUND), ANVIL_USE(1030, Type.SOUND),
    ANVIL_LAND(1031, Type.SOUND), PORTAL_TRAVEL(1032, Type.SOUND), ENDERDRAGON_GROWL(3001, Type.SOUND), SMOKE(2000, Type.VISUAL),
    STEP_SOUND(2001, Type.SOUND), POTION_BREAK(2002, Type.VISUAL), INSTANT_POTION_BREAK(2007, Type.VISUAL), ENDER_SIGNAL(2003, Type.VISUAL),
    MOBSPAWNER_FLAMES(2004, Type.VISUAL), VILLAGER_PLANT_GROW(2005, Type.VISUAL), DRAGON_BREATH(2006, Type.VISUAL), END_GATEWAY_SPAWN(3000, Type.VISUAL);

    private final int id;
    private final Type type;

    Effect(int id, Type type) {
	this.id = id;
	this.type = type;
    }

    public int getId() {
	return id;
    }

    public Type getType() {
	return type;
    }

    /** The particle's name of a particle effect, as older servers had them; the sounds and visuals here have none. */
    public String getName() {
	return null;
    }

    public enum Type {
	SOUND, VISUAL, PARTICLE
    }

    /** The type of the data the effect takes, or null when it takes none. */
    public Class<?> getData() {
	switch (this) {
	case RECORD_PLAY:
	case STEP_SOUND:
	    return Material.class;
	case SMOKE:
	    return org.bukkit.block.BlockFace.class;
	case POTION_BREAK:
	case INSTANT_POTION_BREAK:
	    return Color.class;
	case VILLAGER_PLANT_GROW:
	    return Integer.class;
	default:
	    return null;
	}
    }
}
