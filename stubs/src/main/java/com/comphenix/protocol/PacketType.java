// Stand-in for ProtocolLib's packet types (com.comphenix.protocol): the packet types the code listens to, by their server packet class.
package com.comphenix.protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PacketType {
    private static final Map<String, PacketType> byClass = new ConcurrentHashMap<>();
    private final String name;
    private final boolean server;

    private PacketType(String name, boolean server, String nmsClass) {
	this.name = name;
	this.server = server;
	byClass.put(nmsClass, this);
    }

    /**
     * Only the two types below exist in this stub, so any other packet class gives null;
     * ProtocolLib defines a type for every protocol packet.
     */
    public static PacketType fromClass(Class<?> packetClass) {
	return byClass.get(packetClass.getSimpleName());
    }

    public boolean isServer() {
	return server;
    }

    public boolean isClient() {
	return !server;
    }

    @Override
    public String toString() {
	return (server ? "Play.Server." : "Play.Client.") + name;
    }

    public static class Play {
	public static class Server {
	    public static final PacketType UNLOAD_CHUNK = new PacketType("UNLOAD_CHUNK", true, "PacketPlayOutUnloadChunk");
	}

	public static class Client {
	    public static final PacketType USE_ENTITY = new PacketType("USE_ENTITY", false, "PacketPlayInUseEntity");
	}
    }
}
