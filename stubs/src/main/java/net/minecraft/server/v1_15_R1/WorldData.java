// Stand-in for Minecraft's internal world save data (net.minecraft.server.v1_15_R1): the world's generator type.
package net.minecraft.server.v1_15_R1;

public class WorldData {
    private WorldType type = WorldType.NORMAL;

    public WorldType getType() {
	return type;
    }

    public void a(WorldType type) {
	this.type = type;
    }
}
