// Stand-in for Minecraft's internal packet PacketPlayOutPosition (net.minecraft.server.v1_15_R1): the client's own position, absolute or relative per flag.
package net.minecraft.server.v1_15_R1;

import java.util.Set;

public class PacketPlayOutPosition implements Packet<Object> {
    private final double a, b, c;
    private final float d, e;
    private final Set<EnumPlayerTeleportFlags> f;
    private final int g;

    public PacketPlayOutPosition(double x, double y, double z, float yaw, float pitch, Set<EnumPlayerTeleportFlags> relative, int teleportId) {
	this.a = x;
	this.b = y;
	this.c = z;
	this.d = yaw;
	this.e = pitch;
	this.f = relative;
	this.g = teleportId;
    }

    public enum EnumPlayerTeleportFlags {
	X, Y, Z, Y_ROT, X_ROT
    }
}
