// Compile-only stand-in for CraftBukkit 1.8 (org.bukkit.craftbukkit.v1_8_R3.entity), as the v1_8_R3 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import net.minecraft.server.v1_8_R3.Entity;

public abstract class CraftEntity implements org.bukkit.entity.Entity {
    public abstract Entity getHandle();
}
