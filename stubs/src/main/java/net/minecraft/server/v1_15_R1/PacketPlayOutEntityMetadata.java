// Stand-in for Minecraft's internal packet PacketPlayOutEntityMetadata (net.minecraft.server.v1_15_R1): an entity's metadata values, all or the changed ones.
package net.minecraft.server.v1_15_R1;

import java.util.Map;

public class PacketPlayOutEntityMetadata implements Packet<Object> {
    private final int a;
    private final Map<Integer, Object> b;

    public PacketPlayOutEntityMetadata(int entityId, DataWatcher watcher, boolean all) {
	this.a = entityId;
	this.b = watcher.take(all);
    }
}
