// Stand-in for Minecraft's internal packet PacketPlayOutGameStateChange (net.minecraft.server.v1_15_R1): a game state change (3 is the game mode).
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutGameStateChange implements Packet<Object> {
    private final int b;
    private final float c;

    public PacketPlayOutGameStateChange(int reason, float value) {
	this.b = reason;
	this.c = value;
    }
}
