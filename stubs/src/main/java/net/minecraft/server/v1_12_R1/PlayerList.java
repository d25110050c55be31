// Compile-only stand-in for Minecraft 1.12's internals (net.minecraft.server.v1_12_R1), as the v1_12_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_12_R1;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;

public class PlayerList {
    /**
     * Starts empty and is never filled by this stub, so getPlayerCount gives 0.
     */
    public final List<EntityPlayer> players = new ArrayList<>();

    public int getPlayerCount() {
	return players.size();
    }

    public void addOp(GameProfile profile) {
    }

    /**
     * Returns the same player unchanged; the real method respawns it as a new EntityPlayer.
     */
    public EntityPlayer moveToWorld(EntityPlayer player, int dimension, boolean alive, Location location, boolean avoidSuffocation) {
	return player;
    }
}
