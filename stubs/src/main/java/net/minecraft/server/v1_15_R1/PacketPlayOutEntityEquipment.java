// Stand-in for Minecraft's internal packet PacketPlayOutEntityEquipment (net.minecraft.server.v1_15_R1): an item shown in an entity's equipment slot.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutEntityEquipment implements Packet<Object> {
    private final int a;
    private final EnumItemSlot b;
    private final ItemStack c;

    public PacketPlayOutEntityEquipment(int entityId, EnumItemSlot slot, ItemStack item) {
	this.a = entityId;
	this.b = slot;
	// Stores item itself; the server stores a copy.
	this.c = item;
    }
}
