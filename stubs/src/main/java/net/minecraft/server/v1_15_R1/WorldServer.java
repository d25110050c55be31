// Stand-in for Minecraft's internal server world (net.minecraft.server.v1_15_R1): the handle behind a CraftWorld and its players.
package net.minecraft.server.v1_15_R1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;

public class WorldServer extends World {
    private final MinecraftServer server;
    public final List<EntityPlayer> players = new CopyOnWriteArrayList<>();

    public WorldServer(MinecraftServer server, CraftWorld world, DimensionManager dimension) {
	super(world, dimension);
	this.server = server;
    }

    public MinecraftServer getMinecraftServer() {
	return server;
    }

    public void removePlayer(EntityPlayer player) {
	player.dead = true;
	players.remove(player);
    }
}
