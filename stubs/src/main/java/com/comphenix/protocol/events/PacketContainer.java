// Stand-in for ProtocolLib's packet wrapper (com.comphenix.protocol.events): the server's packet object and reflective access to its fields.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

public class PacketContainer {
    private final PacketType type;
    private final Object handle;

    public PacketContainer(PacketType type, Object handle) {
	this.type = type;
	this.handle = handle;
    }

    public PacketType getType() {
	return type;
    }

    public Object getHandle() {
	return handle;
    }

    public StructureModifier<Integer> getIntegers() {
	return new StructureModifier<>(handle, int.class);
    }
}
