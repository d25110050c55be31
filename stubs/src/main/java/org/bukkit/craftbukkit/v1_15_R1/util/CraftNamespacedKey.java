// Stand-in for CraftBukkit's key converter (org.bukkit.craftbukkit.v1_15_R1.util): Bukkit NamespacedKey to Minecraft's key.
package org.bukkit.craftbukkit.v1_15_R1.util;

import org.bukkit.NamespacedKey;

import net.minecraft.server.v1_15_R1.MinecraftKey;

public final class CraftNamespacedKey {
    public static MinecraftKey toMinecraft(NamespacedKey key) {
	return new MinecraftKey(key.getNamespace(), key.getKey());
    }
}
