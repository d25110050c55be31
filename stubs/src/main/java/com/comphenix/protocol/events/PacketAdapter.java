// Stand-in for ProtocolLib's packet listener base (com.comphenix.protocol.events): a plug-in's listener for some packet types.
package com.comphenix.protocol.events;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.plugin.Plugin;

import com.comphenix.protocol.PacketType;

public abstract class PacketAdapter {
    protected final Plugin plugin;
    private final ListenerPriority priority;
    private final Set<PacketType> types;

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
	this.plugin = plugin;
	this.priority = priority;
	this.types = new HashSet<>(Arrays.asList(types));
    }

    public Plugin getPlugin() {
	return plugin;
    }

    public ListenerPriority getPriority() {
	return priority;
    }

    public Set<PacketType> getTypes() {
	return types;
    }

    /**
     * Empty here, as is onPacketReceiving; ProtocolLib's adapter throws IllegalStateException for
     * either hook left unoverridden.
     */
    public void onPacketSending(PacketEvent event) {
    }

    public void onPacketReceiving(PacketEvent event) {
    }
}
