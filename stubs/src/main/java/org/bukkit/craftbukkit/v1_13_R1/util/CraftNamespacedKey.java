// Compile-only stand-in for CraftBukkit 1.13's internals (org.bukkit.craftbukkit.v1_13_R1.util), as the v1_13_R1 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_13_R1.util;

import net.minecraft.server.v1_13_R1.MinecraftKey;
import org.bukkit.NamespacedKey;

public class CraftNamespacedKey {
    /**
     * Null, unlike CraftBukkit, which builds a MinecraftKey.
     */
    public static MinecraftKey toMinecraft(NamespacedKey key) {
	return null;
    }
}
