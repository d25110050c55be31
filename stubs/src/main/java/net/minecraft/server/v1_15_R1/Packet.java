// Stand-in for Minecraft's internal network packet (net.minecraft.server.v1_15_R1): what a PlayerConnection sends or receives.
package net.minecraft.server.v1_15_R1;

/**
 * No methods here; the server's packets also read, write and handle themselves.
 */
public interface Packet<T> {
}
