// Compile-only stand-in for Minecraft 1.11's internals (net.minecraft.server.v1_11_R1), as the v1_11_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_11_R1;

import com.mojang.authlib.GameProfile;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;

public class EntityPlayer extends EntityHuman {
    public PlayerConnection playerConnection;
    public int lastSentExp;

    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager manager) {
    }

    @Override
    public CraftPlayer getBukkitEntity() {
	return null;
    }

    public WorldServer x() {
	return null;
    }
}
