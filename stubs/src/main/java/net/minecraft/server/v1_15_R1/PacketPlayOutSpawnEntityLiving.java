// Stand-in for Minecraft's internal packet PacketPlayOutSpawnEntityLiving (net.minecraft.server.v1_15_R1): a living entity spawned for the client.
package net.minecraft.server.v1_15_R1;

import java.util.UUID;

public class PacketPlayOutSpawnEntityLiving implements Packet<Object> {
    private final int a;
    private final UUID b;
    private final int c;
    private final double d, e, f;
    private final byte j, k;

    /**
     * Motion and head yaw, which the game's packet also carries, are not kept here.
     */
    public PacketPlayOutSpawnEntityLiving(EntityLiving entity) {
	this.a = entity.getId();
	this.b = entity.getUniqueID();
	this.c = entity.getEntityType().getId();
	this.d = entity.locX();
	this.e = entity.locY();
	this.f = entity.locZ();
	this.j = (byte) (entity.yaw * 256.0F / 360.0F);
	this.k = (byte) (entity.pitch * 256.0F / 360.0F);
    }

    @Override
    public String toString() {
	return getClass().getSimpleName() + " id " + a;
    }
}
