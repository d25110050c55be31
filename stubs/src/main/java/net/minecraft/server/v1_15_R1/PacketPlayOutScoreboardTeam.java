// Stand-in for Minecraft's internal packet PacketPlayOutScoreboardTeam (net.minecraft.server.v1_15_R1): a scoreboard team change, as the version adapter passes it on.
package net.minecraft.server.v1_15_R1;

/**
 * Empty here, while the game's packet carries the team's name, mode and members.
 */
public class PacketPlayOutScoreboardTeam implements Packet<Object> {
}
