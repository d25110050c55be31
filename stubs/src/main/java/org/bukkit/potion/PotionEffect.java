// Stand-in for the Bukkit API (org.bukkit.potion.PotionEffect): an effect type with its duration (ticks) and amplifier.
package org.bukkit.potion;

import java.util.Objects;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
	// A null type throws NullPointerException here, where Bukkit throws IllegalArgumentException.
	this.type = Objects.requireNonNull(type, "effect type");
	this.duration = duration;
	this.amplifier = amplifier;
	this.ambient = ambient;
	this.particles = particles;
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
	this(type, duration, amplifier, false, true);
    }

    public PotionEffectType getType() {
	return type;
    }

    public int getDuration() {
	return duration;
    }

    public int getAmplifier() {
	return amplifier;
    }

    public boolean isAmbient() {
	return ambient;
    }

    public boolean hasParticles() {
	return particles;
    }

    @Override
    public boolean equals(Object o) {
	if (!(o instanceof PotionEffect))
	    return false;
	PotionEffect e = (PotionEffect) o;
	return type == e.type && duration == e.duration && amplifier == e.amplifier && ambient == e.ambient && particles == e.particles;
    }

    @Override
    public int hashCode() {
	return Objects.hash(type, duration, amplifier, ambient, particles);
    }

    @Override
    public String toString() {
	return type.getName() + (ambient ? ":(" : ":") + duration + "t-x" + amplifier + (ambient ? ")" : "");
    }
}
