// Compile-only stand-in for Minecraft 1.14's internals (net.minecraft.server.v1_14_R1), as the v1_14_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_14_R1;

public class PacketPlayOutEntityMetadata implements Packet<Object> {
    /**
     * Ignores its arguments, which Minecraft's packet records.
     */
    public PacketPlayOutEntityMetadata(int entityId, DataWatcher watcher, boolean all) {
    }
}
