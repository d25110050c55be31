// Stand-in for Minecraft's internal open container (net.minecraft.server.v1_15_R1): which inventory view a player has open.
package net.minecraft.server.v1_15_R1;

public class Container {
}
