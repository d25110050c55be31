// Stand-in for Minecraft's internal packet PacketPlayOutEntityVelocity (net.minecraft.server.v1_15_R1): an entity's motion in 1/8000 blocks a tick, capped at 3.9.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutEntityVelocity implements Packet<Object> {
    private final int a;
    private final int b, c, d;

    public PacketPlayOutEntityVelocity(int entityId, Vec3D motion) {
	this.a = entityId;
	this.b = (int) (Math.max(-3.9, Math.min(3.9, motion.x)) * 8000.0);
	this.c = (int) (Math.max(-3.9, Math.min(3.9, motion.y)) * 8000.0);
	this.d = (int) (Math.max(-3.9, Math.min(3.9, motion.z)) * 8000.0);
    }
}
