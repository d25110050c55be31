// Stand-in for Minecraft's internal packet PacketPlayOutOpenWindow (net.minecraft.server.v1_15_R1): opens a window of a container type.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutOpenWindow implements Packet<Object> {
    private final int a;
    private final Containers b;
    private final IChatBaseComponent c;

    public PacketPlayOutOpenWindow(int windowId, Containers type, IChatBaseComponent title) {
	this.a = windowId;
	this.b = type;
	this.c = title;
    }

    /**
     * The game's packet keeps Object's toString; this one shows the window id, container type and
     * title text.
     */
    @Override
    public String toString() {
	return "PacketPlayOutOpenWindow{id=" + a + ", type=" + b + ", title=" + c.getText() + "}";
    }
}
