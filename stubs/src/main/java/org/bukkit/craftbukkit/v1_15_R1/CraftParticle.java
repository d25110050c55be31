// Stand-in for CraftBukkit's CraftParticle (org.bukkit.craftbukkit.v1_15_R1): a Bukkit particle with its data as Minecraft's particle parameter.
package org.bukkit.craftbukkit.v1_15_R1;

import java.util.Locale;

import org.bukkit.Particle;

import net.minecraft.server.v1_15_R1.ParticleParam;

public final class CraftParticle {

    /** The particle's id, with the dust colour and size for REDSTONE ("minecraft:dust 1.0 0.0 0.0 1.0"). */
    public static ParticleParam toNMS(Particle particle, Object data) {
	String id = "minecraft:" + (particle == Particle.REDSTONE ? "dust" : particle.name().toLowerCase(Locale.ROOT));
	if (data instanceof Particle.DustOptions) {
	    Particle.DustOptions d = (Particle.DustOptions) data;
	    String text = id + " " + d.getColor().getRed() / 255F + " " + d.getColor().getGreen() / 255F + " " + d.getColor().getBlue() / 255F + " " + d.getSize();
	    return () -> text;
	}
	// Item and block data are ignored here; CraftBukkit builds them into the particle too.
	return () -> id;
    }
}
