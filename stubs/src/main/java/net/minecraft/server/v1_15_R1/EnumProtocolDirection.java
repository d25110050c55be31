// Stand-in for Minecraft's internal packet direction (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

public enum EnumProtocolDirection {
    SERVERBOUND, CLIENTBOUND
}
