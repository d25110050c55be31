// Stand-in for Minecraft's internal packet PacketPlayOutEntityDestroy (net.minecraft.server.v1_15_R1): entities the client removes.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutEntityDestroy implements Packet<Object> {
    private final int[] a;

    public PacketPlayOutEntityDestroy(int... ids) {
	this.a = ids;
    }
}
