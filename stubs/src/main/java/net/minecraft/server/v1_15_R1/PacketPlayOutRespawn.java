// Stand-in for Minecraft's internal packet PacketPlayOutRespawn (net.minecraft.server.v1_15_R1): the client's respawn into a dimension.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutRespawn implements Packet<Object> {
    private final DimensionManager a;
    private final long b;
    private final WorldType c;
    private final EnumGamemode d;

    public PacketPlayOutRespawn(DimensionManager dimension, long seedHash, WorldType type, EnumGamemode gamemode) {
	this.a = dimension;
	this.b = seedHash;
	this.c = type;
	this.d = gamemode;
    }
}
