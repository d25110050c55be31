// Stand-in for Minecraft's internal packet PacketPlayOutMount (net.minecraft.server.v1_15_R1): an entity's passengers.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutMount implements Packet<Object> {
    private final int a;
    private final int[] b;

    public PacketPlayOutMount(Entity vehicle) {
	this.a = vehicle.getId();
	this.b = vehicle.getPassengers().stream().mapToInt(Entity::getId).toArray();
    }
}
