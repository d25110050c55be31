// Stand-in for Minecraft's internal packet PacketPlayOutEntityStatus (net.minecraft.server.v1_15_R1): an entity status byte, e.g. 35 for the totem animation.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutEntityStatus implements Packet<Object> {
    private final int a;
    private final byte b;

    public PacketPlayOutEntityStatus(Entity entity, byte status) {
	this.a = entity.getId();
	this.b = status;
    }
}
