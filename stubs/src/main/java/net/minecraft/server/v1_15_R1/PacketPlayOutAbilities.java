// Stand-in for Minecraft's internal packet PacketPlayOutAbilities (net.minecraft.server.v1_15_R1): the player's abilities.
package net.minecraft.server.v1_15_R1;

/**
 * Unlike the real packet, this stub cannot be encoded or handled.
 */
public class PacketPlayOutAbilities implements Packet<Object> {
    private final boolean a, b, c, d;
    private final float e, f;

    public PacketPlayOutAbilities(PlayerAbilities abilities) {
	this.a = abilities.isInvulnerable;
	this.b = abilities.isFlying;
	this.c = abilities.canFly;
	this.d = abilities.canInstantlyBuild;
	this.e = abilities.flySpeed;
	this.f = abilities.walkSpeed;
    }
}
