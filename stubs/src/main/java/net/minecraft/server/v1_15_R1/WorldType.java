// Stand-in for Minecraft's internal world generator type (net.minecraft.server.v1_15_R1), sent in the respawn packet.
package net.minecraft.server.v1_15_R1;

public class WorldType {
    public static final WorldType NORMAL = new WorldType("default");
    private final String name;

    private WorldType(String name) {
	this.name = name;
    }

    public String name() {
	return name;
    }
}
