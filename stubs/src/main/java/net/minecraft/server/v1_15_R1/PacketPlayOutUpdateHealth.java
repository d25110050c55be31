// Stand-in for Minecraft's internal packet PacketPlayOutUpdateHealth (net.minecraft.server.v1_15_R1): the client's health, food and saturation.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutUpdateHealth implements Packet<Object> {
    private final float a;
    private final int b;
    private final float c;

    public PacketPlayOutUpdateHealth(float health, int food, float saturation) {
	this.a = health;
	this.b = food;
	this.c = saturation;
    }
}
