// Compile-only stand-in for Minecraft 1.10's internals (net.minecraft.server.v1_10_R1), as the v1_10_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_10_R1;

import com.mojang.authlib.GameProfile;
import org.bukkit.Location;

public class PlayerList {
    public void addOp(GameProfile profile) {
    }

    /**
     * Returns the player unchanged, whereas the server builds a new player.
     */
    public EntityPlayer moveToWorld(EntityPlayer player, int dimension, boolean alive, Location location, boolean avoidSuffocation) {
	return player;
    }
}
