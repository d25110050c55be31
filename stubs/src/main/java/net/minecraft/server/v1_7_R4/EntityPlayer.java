// Compile-only stand-in for Minecraft 1.7's internals (net.minecraft.server.v1_7_R4), as the v1_7_R4 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_7_R4;

import net.minecraft.util.com.mojang.authlib.GameProfile;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;

public class EntityPlayer extends EntityHuman {
    public PlayerConnection playerConnection;

    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager manager) {
    }

    /**
     * Always null here, while CraftBukkit returns the player's CraftPlayer.
     */
    public CraftPlayer getBukkitEntity() {
	return null;
    }

    public int lastSentExp;

    public String listName;
}
