/*
 * Plays particle animations from "key:value" text and draws particle lines between two places.
 * show parses the text into a particle, a count and a spread, then spawns them for every player of
 * the target's world who is near enough. drawLine steps along the line and passes each point to
 * the plugin's NMS helper. The preset enum only holds animation text and hands it to the plugin's
 * own ParticleManager.
 */
package com.Quarilor.CMI.Modules.Particl;

import com.Quarilor.CMI.CMI;

import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Particle animations played around a player and seen by the players near them. An animation is
 * written as "key:value" pairs split by ';': effect (a particle name), count, offset (spread in
 * blocks) and target (a player name, taken by the panimation command).
 */
public class ParticleManager {

    /**
     * Radius in blocks, measured from each player to the spot one block above the target.
     */
    private static final double SEEN_WITHIN = 32;

    public enum CMIPresetAnimations {
	Healing("effect:heart;count:7;offset:0.6");

	private final String animation;

	CMIPresetAnimations(String animation) {
	    this.animation = animation;
	}

	/**
	 * On unless Particles.Preset.[name] is false in config.yml.
	 */
	public boolean isEnabled() {
	    // The key is built from the constant's name, so Healing reads Particles.Preset.Healing,
	    // and it defaults to true when the key is absent.
	    return CMI.getInstance().getConfigManager().getConfig().get("Particles.Preset." + name(), true);
	}

	public void show(Player player) {
	    // Goes through the plugin's manager instance, so the preset text is parsed again on every
	    // call.
	    CMI.getInstance().getParticleManager().show(animation, player);
	}
    }

    /**
     * Plays the animation at the target's place; nothing for a missing target or an unknown
     * effect.
     */
    public void show(String animation, Player target) {
	if (animation == null || target == null)
	    return;
	Particle effect = null;
	// These defaults of 10 particles with a 0.5 block spread apply when the text has no count or
	// offset pair.
	int count = 10;
	double offset = 0.5;
	for (String one : animation.split(";")) {
	    // The limit of 2 keeps everything after the first ':' as the value; pieces without a ':'
	    // are skipped and unknown keys are ignored.
	    String[] kv = one.split(":", 2);
	    if (kv.length < 2)
		continue;
	    try {
		switch (kv[0].toLowerCase()) {
		case "effect":
		    effect = Particle.valueOf(kv[1].toUpperCase());
		    break;
		case "count":
		    // A count of 0 or below becomes 1.
		    count = Math.max(1, Integer.parseInt(kv[1]));
		    break;
		case "offset":
		    offset = Double.parseDouble(kv[1]);
		    break;
		default:
		    break;
		}
	    } catch (IllegalArgumentException e) {
		return;
	    }
	}
	// Particles that need extra data are skipped, because they are spawned below with null data.
	if (effect == null || effect.getDataType() != Void.class)
	    return;
	// Cloned so the player's own location isn't moved; the effect sits one block above the feet.
	Location loc = target.getLocation().clone().add(0, 1, 0);
	for (Player one : target.getWorld().getPlayers())
	    if (one.getLocation().distance(loc) <= SEEN_WITHIN)
		one.spawnParticle(effect, loc, count, offset, offset, offset, 0, null);
    }

    /**
     * Shows the effect along the line between the places, four points a block: to the player only,
     * or with all to every player in that world.
     */
    public void drawLine(Location from, Location to, CMIEffect effect, boolean all, Player player) {
	// Worlds are compared by reference; a missing particle also ends the call with nothing drawn.
	if (from == null || to == null || from.getWorld() != to.getWorld() || effect == null || effect.getParticle() == null)
	    return;
	Vector step = to.toVector().subtract(from.toVector());
	// Four points per block, at least one: a 2.5 block line gives 10 points and a step of 0.25
	// block, and equal places give 1 point and a zero step.
	int points = Math.max(1, (int) (step.length() * 4));
	step.multiply(1D / points);
	List<Player> viewers = all ? from.getWorld().getPlayers() : Collections.singletonList(player);
	Location at = from.clone();
	// The bound is inclusive, so points + 1 positions are drawn, covering both ends.
	for (int i = 0; i <= points; i++) {
	    for (Player one : viewers) {
		// With all false the list holds only the given player, which may be null.
		if (one != null)
		    CMI.getInstance().getNMS().playEffect(one, at, effect);
	    }
	    at.add(step);
	}
    }
}
