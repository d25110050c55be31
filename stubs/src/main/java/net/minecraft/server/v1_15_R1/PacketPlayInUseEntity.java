// Stand-in for Minecraft's internal packet PacketPlayInUseEntity (net.minecraft.server.v1_15_R1): the client clicked an entity (attacked it or interacted at a point of it).
package net.minecraft.server.v1_15_R1;

public class PacketPlayInUseEntity implements Packet<Object> {
    final int a;
    private final EnumEntityUseAction action;

    /**
     * Lacks the server packet's hand and clicked point.
     */
    public PacketPlayInUseEntity(int entityId, EnumEntityUseAction action) {
	this.a = entityId;
	this.action = action;
    }

    public EnumEntityUseAction b() {
	return action;
    }

    public enum EnumEntityUseAction {
	INTERACT, ATTACK, INTERACT_AT
    }
}
