// Compile-only stand-in for Minecraft 1.13's internals (net.minecraft.server.v1_13_R2), as the v1_13_R2 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_13_R2;

import com.mojang.authlib.GameProfile;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;

public class EntityPlayer extends EntityHuman {
    public PlayerConnection playerConnection;
    public IChatBaseComponent listName;
    public int lastSentExp;

    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager manager) {
    }

    @Override
    public CraftPlayer getBukkitEntity() {
	return null;
    }

    public WorldServer getWorldServer() {
	return null;
    }

    public AdvancementDataPlayer getAdvancementData() {
	return null;
    }
}
