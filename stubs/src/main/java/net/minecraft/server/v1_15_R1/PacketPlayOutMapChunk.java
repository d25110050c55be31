// Stand-in for Minecraft's internal packet PacketPlayOutMapChunk (net.minecraft.server.v1_15_R1): a chunk's sections (by bit mask) sent to the client.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutMapChunk implements Packet<Object> {
    private final Chunk chunk;
    private final int c;

    public PacketPlayOutMapChunk(Chunk chunk, int sectionMask) {
	this.chunk = chunk;
	this.c = sectionMask;
    }
}
