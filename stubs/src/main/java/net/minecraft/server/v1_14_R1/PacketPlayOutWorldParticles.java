// Compile-only stand-in for Minecraft 1.14's internals (net.minecraft.server.v1_14_R1), as the v1_14_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_14_R1;

public class PacketPlayOutWorldParticles implements Packet<Object> {
    /**
     * Ignores every argument, unlike Minecraft's packet.
     */
    public PacketPlayOutWorldParticles(ParticleParam particle, boolean longDistance, float x, float y, float z, float offsetX, float offsetY, float offsetZ, float speed, int count) {
    }
}
