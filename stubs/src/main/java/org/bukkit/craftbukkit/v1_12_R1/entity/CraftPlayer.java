// Compile-only stand-in for CraftBukkit 1.12's internals (org.bukkit.craftbukkit.v1_12_R1.entity), as the v1_12_R1 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.v1_12_R1.EntityPlayer;
import org.bukkit.entity.Player;

public abstract class CraftPlayer extends CraftEntity implements Player {
    @Override
    public EntityPlayer getHandle() {
	return null;
    }

    public GameProfile getProfile() {
	return null;
    }
}
