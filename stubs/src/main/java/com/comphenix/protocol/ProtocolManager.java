// Stand-in for ProtocolLib's protocol manager (com.comphenix.protocol): packet listeners, called by the server's player connections.
package com.comphenix.protocol;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.entity.Player;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

/**
 * ProtocolLib's ProtocolManager is an interface; in this stub it is a class that holds the
 * listeners itself.
 */
public class ProtocolManager {
    private volatile List<PacketAdapter> listeners = new ArrayList<>();

    public synchronized void addPacketListener(PacketAdapter listener) {
	List<PacketAdapter> copy = new ArrayList<>(listeners);
	copy.add(listener);
	copy.sort(Comparator.comparing(PacketAdapter::getPriority));
	listeners = copy;
    }

    public synchronized void removePacketListener(PacketAdapter listener) {
	List<PacketAdapter> copy = new ArrayList<>(listeners);
	copy.remove(listener);
	listeners = copy;
    }

    /** A packet about to go to the player: false when a listener cancelled it. */
    public boolean sending(Player player, Object packet) {
	return dispatch(player, packet, true);
    }

    /** A packet from the player about to be handled: false when a listener cancelled it. */
    public boolean receiving(Player player, Object packet) {
	return dispatch(player, packet, false);
    }

    // Listeners of disabled plug-ins are skipped, as ProtocolLib drops them when their plug-in is disabled.
    private boolean dispatch(Player player, Object packet, boolean sending) {
	PacketType type = PacketType.fromClass(packet.getClass());
	if (type == null || type.isServer() != sending)
	    return true;
	PacketEvent event = null;
	for (PacketAdapter l : listeners) {
	    if (!l.getPlugin().isEnabled() || !l.getTypes().contains(type))
		continue;
	    if (event == null)
		event = new PacketEvent(new PacketContainer(type, packet), player);
	    try {
		if (sending)
		    l.onPacketSending(event);
		else
		    l.onPacketReceiving(event);
	    } catch (Throwable t) {
		l.getPlugin().getLogger().log(Level.SEVERE, "Packet listener failed on " + type, t);
	    }
	}
	return event == null || !event.isCancelled();
    }
}
