// Stand-in for Minecraft's internal player list (net.minecraft.server.v1_15_R1): online players, the player limit, ops and moves between worlds.
package net.minecraft.server.v1_15_R1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;

import com.mojang.authlib.GameProfile;

public abstract class PlayerList {
    public final List<EntityPlayer> players = new CopyOnWriteArrayList<>();
    private final MinecraftServer server;
    protected int maxPlayers;

    protected PlayerList(MinecraftServer server, int maxPlayers) {
	this.server = server;
	this.maxPlayers = maxPlayers;
    }

    public int getMaxPlayers() {
	return maxPlayers;
    }

    public void addOp(GameProfile profile) {
	server.server.setOp(profile.getId(), true);
    }

    /** Moves the player into the world of location (or of the dimension), sends the respawn and puts it at location. */
    public EntityPlayer moveToWorld(EntityPlayer player, DimensionManager dimension, boolean alive, Location location, boolean avoidSuffocation) {
	WorldServer to = location != null && location.getWorld() != null ? ((CraftWorld) location.getWorld()).getHandle() : server.getWorldServer(dimension);
	if (player.world instanceof WorldServer)
	    ((WorldServer) player.world).players.remove(player);
	player.world = to;
	player.dimension = to.worldProvider.getDimensionManager();
	if (players.contains(player))
	    to.players.add(player);
	// The seed hash is always 0 here, where the game sends a hash of the world's seed.
	player.playerConnection.sendPacket(new PacketPlayOutRespawn(player.dimension, 0, to.worldData.getType(), player.playerInteractManager.getGameMode()));
	player.playerConnection.teleport(location != null ? location : to.getWorld().getSpawnLocation());
	return player;
    }
}
