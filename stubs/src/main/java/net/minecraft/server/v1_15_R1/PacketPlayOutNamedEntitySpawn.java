// Stand-in for Minecraft's internal packet PacketPlayOutNamedEntitySpawn (net.minecraft.server.v1_15_R1): a player entity spawned for the client.
package net.minecraft.server.v1_15_R1;

import java.util.UUID;

public class PacketPlayOutNamedEntitySpawn implements Packet<Object> {
    private final int a;
    private final UUID b;
    private final double c, d, e;
    private final byte f, g;

    public PacketPlayOutNamedEntitySpawn(EntityHuman human) {
	this.a = human.getId();
	this.b = human.getProfile().getId();
	this.c = human.locX();
	this.d = human.locY();
	this.e = human.locZ();
	this.f = (byte) (human.yaw * 256.0F / 360.0F);
	this.g = (byte) (human.pitch * 256.0F / 360.0F);
    }

    /**
     * The game's packet keeps Object's toString; this one prints its class name and entity id.
     */
    @Override
    public String toString() {
	return getClass().getSimpleName() + " id " + a;
    }
}
