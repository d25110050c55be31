// Stand-in for Minecraft's internal packet PacketPlayOutSpawnEntity (net.minecraft.server.v1_15_R1): a non-living entity spawned for the client.
package net.minecraft.server.v1_15_R1;

import java.util.UUID;

public class PacketPlayOutSpawnEntity implements Packet<Object> {
    private final int a;
    private final UUID b;
    private final double c, d, e;
    private final int h, i;
    private final EntityTypes<?> k;
    private final int l;

    public PacketPlayOutSpawnEntity(Entity entity) {
	this(entity, 0);
    }

    /**
     * Unlike the game's packet, the entity's motion is not kept, and toString below gives the
     * class name and entity id.
     */
    public PacketPlayOutSpawnEntity(Entity entity, int data) {
	this.a = entity.getId();
	this.b = entity.getUniqueID();
	this.c = entity.locX();
	this.d = entity.locY();
	this.e = entity.locZ();
	this.h = (int) (entity.pitch * 256.0F / 360.0F);
	this.i = (int) (entity.yaw * 256.0F / 360.0F);
	this.k = entity.getEntityType();
	this.l = data;
    }

    @Override
    public String toString() {
	return getClass().getSimpleName() + " id " + a;
    }
}
