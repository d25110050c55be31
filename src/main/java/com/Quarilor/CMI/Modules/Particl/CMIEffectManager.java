/*
 * CMIParticle builds one static list at class load: every Bukkit Particle, then every Effect. Name
 * lookup scans that list in order. Next and previous cycle through showable particles only, and
 * adapters before 1.13 cache their particle data on the instances.
 */
package com.Quarilor.CMI.Modules.Particl;

import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Effect;
import org.bukkit.Particle;

/**
 * The particles and world effects the plugin can show, by name.
 */
public class CMIEffectManager {

    /**
     * One showable effect: a Bukkit particle, or a world effect (sound or visual) that is not a
     * particle.
     */
    public static class CMIParticle {

	/**
	 * All particles come before all effects. That order gives particles priority in getCMIParticle
	 * and is the order the cycling steps through.
	 */
	private static final List<CMIParticle> all = new ArrayList<CMIParticle>();

	static {
	    for (Particle one : Particle.values())
		all.add(new CMIParticle(one.name(), one, null));
	    for (Effect one : Effect.values())
		all.add(new CMIParticle(one.name(), null, one));
	}

	private final String name;
	private final Particle particle;
	private final Effect effect;

	private CMIParticle(String name, Particle particle, Effect effect) {
	    this.name = name;
	    this.particle = particle;
	    this.effect = effect;
	}

	/**
	 * By name, ignoring case, spaces and underscores; a particle wins over a world effect of
	 * the same name. Null when nothing matches.
	 */
	public static CMIParticle getCMIParticle(String name) {
	    if (name == null)
		return null;
	    // "drip lava" becomes "driplava" and matches DRIP_LAVA once its underscores are removed,
	    // with case ignored.
	    String n = name.replace("_", "").replace(" ", "");
	    for (CMIParticle one : all)
		if (one.name.replace("_", "").equalsIgnoreCase(n))
		    return one;
	    return null;
	}

	public static List<CMIParticle> values() {
	    return Collections.unmodifiableList(all);
	}

	public String getName() {
	    return name;
	}

	public boolean isParticle() {
	    return particle != null;
	}

	public Particle getParticle() {
	    return particle;
	}

	public Effect getEffect() {
	    return effect;
	}

	@Override
	public String toString() {
	    return name;
	}

	// The adapters before 1.13 look up Minecraft's own particle enum once and keep it here with
	// the extra data its packet takes.
	private Object enumParticle;
	private int[] extra;

	public Object getEnumParticle() {
	    return enumParticle;
	}

	public void setEnumParticle(Object enumParticle) {
	    this.enumParticle = enumParticle;
	}

	public int[] getExtra() {
	    return extra;
	}

	public void setExtra(int[] extra) {
	    this.extra = extra;
	}

	/** The other name the particle is matched by; the Bukkit name in lower case, as Minecraft spells it. */
	public String getSecondaryName() {
	    return name.toLowerCase();
	}

	/**
	 * True for a particle that shows without extra data (dust takes its colour from the effect).
	 */
	public boolean isShowable() {
	    // A Void data type means the particle needs no extra data. REDSTONE is allowed because its
	    // dust colour and size come from CMIEffect. World effects always give false.
	    return particle != null && (particle.getDataType() == Void.class || particle == Particle.REDSTONE);
	}

	/**
	 * The showable particle after this one, from the first again after the last; null when there
	 * is no other.
	 */
	public CMIParticle getNextPartcileEffect() {
	    return step(1);
	}

	/**
	 * The showable particle before this one, from the last again before the first; null when
	 * there is no other.
	 */
	public CMIParticle getPrevParticleEffect() {
	    return step(-1);
	}

	/**
	 * indexOf finds this instance, since equals isn't overridden. Starting at i = 1 skips itself,
	 * and floorMod wraps both ways: with 5 entries, at = 4 and by = 1 give index 0, and at = 0 and
	 * by = -1 give index 4. At most size - 1 steps are taken, so this one is never returned.
	 */
	private CMIParticle step(int by) {
	    int at = all.indexOf(this);
	    for (int i = 1; i < all.size(); i++) {
		CMIParticle one = all.get(Math.floorMod(at + by * i, all.size()));
		if (one.isShowable())
		    return one;
	    }
	    return null;
	}

	/**
	 * The item shown for the particle in menus.
	 */
	public CMIMaterial getIcon() {
	    // Particles not listed, and every world effect, fall back to glowstone dust.
	    CMIMaterial icon = null;
	    if (particle != null) {
		switch (particle) {
		case FLAME:
		case LAVA:
		case DRIP_LAVA:
		    icon = CMIMaterial.BLAZE_POWDER;
		    break;
		case HEART:
		    icon = CMIMaterial.APPLE;
		    break;
		case PORTAL:
		case DRAGON_BREATH:
		    icon = CMIMaterial.ENDER_PEARL;
		    break;
		case NOTE:
		    icon = CMIMaterial.NOTE_BLOCK;
		    break;
		case REDSTONE:
		    icon = CMIMaterial.REDSTONE;
		    break;
		default:
		    break;
		}
	    }
	    return icon == null ? CMIMaterial.GLOWSTONE_DUST : icon;
	}
    }
}
