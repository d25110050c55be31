// Stand-in for Minecraft's internal dedicated-server player list (net.minecraft.server.v1_15_R1); the limit lives in its superclass.
package net.minecraft.server.v1_15_R1;

public class DedicatedPlayerList extends PlayerList {
    public DedicatedPlayerList(MinecraftServer server) {
	// Always 20 here, where Minecraft takes max-players from the server properties.
	super(server, 20);
    }
}
