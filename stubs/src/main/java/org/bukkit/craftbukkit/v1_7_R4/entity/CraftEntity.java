// Compile-only stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.v1_7_R4.entity), as the v1_7_R4 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.Entity;

public abstract class CraftEntity implements org.bukkit.entity.Entity {
    public abstract Entity getHandle();
}
