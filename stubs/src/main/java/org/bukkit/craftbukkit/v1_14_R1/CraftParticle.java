// Compile-only stand-in for CraftBukkit 1.14's internals (org.bukkit.craftbukkit.v1_14_R1), as the v1_14_R1 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_14_R1;

import net.minecraft.server.v1_14_R1.ParticleParam;
import org.bukkit.Particle;

public class CraftParticle {
    /**
     * Null here; CraftBukkit maps the particle and its data.
     */
    public static <T> ParticleParam toNMS(Particle bukkit, T data) {
	return null;
    }
}
