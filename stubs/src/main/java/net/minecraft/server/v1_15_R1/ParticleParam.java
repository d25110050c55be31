// Stand-in for Minecraft's internal particle with its options (net.minecraft.server.v1_15_R1), carried by the particle packet.
package net.minecraft.server.v1_15_R1;

public interface ParticleParam {
    String a();
}
