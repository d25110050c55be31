// Compile-only stand-in for Minecraft 1.13's internals (net.minecraft.server.v1_13_R2), as the v1_13_R2 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_13_R2;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;

public class PlayerList {
    public final List<EntityPlayer> players = new ArrayList<>();

    public int getPlayerCount() {
	return players.size();
    }

    public void addOp(GameProfile profile) {
    }

    /**
     * The same player comes back untouched, whereas the server builds a new EntityPlayer in the
     * target world; addOp also does nothing here.
     */
    public EntityPlayer moveToWorld(EntityPlayer player, DimensionManager dimension, boolean alive, Location location, boolean avoidSuffocation) {
	return player;
    }
}
