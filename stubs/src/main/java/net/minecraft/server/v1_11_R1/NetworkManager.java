// Compile-only stand-in for Minecraft 1.11's internals (net.minecraft.server.v1_11_R1), as the v1_11_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_11_R1;

import java.net.SocketAddress;

public class NetworkManager {
    public SocketAddress l;

    public NetworkManager(EnumProtocolDirection direction) {
    }
}
