// Stand-in for Minecraft's internal server (net.minecraft.server.v1_15_R1): its worlds, player list, advancements and motd and player limit (read from server.properties).
package net.minecraft.server.v1_15_R1;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;

/**
 * Unlike Minecraft, whose MinecraftServer is abstract and leaves server.properties to its
 * dedicated subclass, this stub reads motd and max-players itself, keeping defaults when the file
 * is absent.
 */
public class MinecraftServer {
    public final CraftServer server;
    private final DedicatedPlayerList playerList;
    private final AdvancementDataWorld advancementData = new AdvancementDataWorld();

    public MinecraftServer(CraftServer server) {
	this.server = server;
	this.playerList = new DedicatedPlayerList(this);
	java.io.File file = new java.io.File(server.getWorkDir(), "server.properties");
	if (file.isFile()) {
	    java.util.Properties props = new java.util.Properties();
	    try (java.io.InputStream in = new java.io.FileInputStream(file)) {
		props.load(in);
		motd = props.getProperty("motd", motd);
		playerList.maxPlayers = Integer.parseInt(props.getProperty("max-players", String.valueOf(playerList.maxPlayers)).trim());
	    } catch (java.io.IOException | NumberFormatException e) {
		e.printStackTrace();
	    }
	}
    }

    private String motd = "A Minecraft Server";

    public String getMotd() {
	return motd;
    }

    public void setMotd(String motd) {
	this.motd = motd;
    }

    public Iterable<WorldServer> getWorlds() {
	List<WorldServer> list = new ArrayList<>();
	for (org.bukkit.World w : server.getWorlds())
	    list.add(((CraftWorld) w).getHandle());
	return list;
    }

    public WorldServer getWorldServer(DimensionManager dimension) {
	for (WorldServer w : getWorlds())
	    if (w.worldProvider.getDimensionManager() == dimension)
		return w;
	return null;
    }

    public PlayerList getPlayerList() {
	return playerList;
    }

    public AdvancementDataWorld getAdvancementData() {
	return advancementData;
    }
}
