// Compile-only stand-in for Minecraft 1.12's internals (net.minecraft.server.v1_12_R1), as the v1_12_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutScoreboardTeam implements Packet<Object> {
}
