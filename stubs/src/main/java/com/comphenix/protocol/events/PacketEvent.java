// Stand-in for ProtocolLib's packet event (com.comphenix.protocol.events): the packet, its player, and whether it is cancelled.
package com.comphenix.protocol.events;

import org.bukkit.entity.Player;

import com.comphenix.protocol.PacketType;

public class PacketEvent {
    private final PacketContainer packet;
    private final Player player;
    private boolean cancelled;

    public PacketEvent(PacketContainer packet, Player player) {
	this.packet = packet;
	this.player = player;
    }

    public PacketContainer getPacket() {
	return packet;
    }

    public PacketType getPacketType() {
	return packet.getType();
    }

    public Player getPlayer() {
	return player;
    }

    public boolean isCancelled() {
	return cancelled;
    }

    /**
     * Always accepted here; ProtocolLib throws IllegalStateException when cancelling a read-only
     * event.
     */
    public void setCancelled(boolean cancelled) {
	this.cancelled = cancelled;
    }
}
