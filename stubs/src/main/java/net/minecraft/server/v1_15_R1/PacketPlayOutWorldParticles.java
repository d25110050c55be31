// Stand-in for Minecraft's internal packet PacketPlayOutWorldParticles (net.minecraft.server.v1_15_R1): particles shown at a place;
// it reads "TYPE x y z" (the particle's id, as PORTAL or DUST).
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutWorldParticles implements Packet<Object> {
    private final ParticleParam j;
    private final boolean i;
    private final double a, b, c;
    private final float d, e, f, g;
    private final int h;

    public PacketPlayOutWorldParticles(ParticleParam particle, boolean longDistance, double x, double y, double z, float offsetX, float offsetY, float offsetZ, float speed, int count) {
	this.j = particle;
	this.i = longDistance;
	this.a = x;
	this.b = y;
	this.c = z;
	this.d = offsetX;
	this.e = offsetY;
	this.f = offsetZ;
	this.g = speed;
	this.h = count;
    }

    /**
     * The game's packet has no such toString; this one prints the upper-cased particle name and
     * position, e.g. "minecraft:dust 1.0 0.0 0.0 1.0" at 1, 64, -3 reads DUST 1.00 64.00 -3.00.
     */
    @Override
    public String toString() {
	String type = j.a().split(" ")[0].replace("minecraft:", "").toUpperCase(java.util.Locale.ROOT);
	return String.format(java.util.Locale.ROOT, "%s %.2f %.2f %.2f", type, a, b, c);
    }
}
