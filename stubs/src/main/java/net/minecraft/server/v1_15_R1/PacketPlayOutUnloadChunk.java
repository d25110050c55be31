// Stand-in for Minecraft's internal packet PacketPlayOutUnloadChunk (net.minecraft.server.v1_15_R1): a chunk the client drops; its two ints are the chunk x and z.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutUnloadChunk implements Packet<Object> {
    private final int a;
    private final int b;

    public PacketPlayOutUnloadChunk(int chunkX, int chunkZ) {
	this.a = chunkX;
	this.b = chunkZ;
    }
}
