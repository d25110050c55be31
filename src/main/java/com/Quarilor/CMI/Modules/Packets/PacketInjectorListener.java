/*
 * Gives every online player a packet handler. The constructor covers players already online when
 * the listener is built, join covers newcomers, and quit removes the handler along with the
 * player's fake entities.
 */
package com.Quarilor.CMI.Modules.Packets;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Puts the packet handler into each player's connection while the player is online.
 */
public class PacketInjectorListener implements Listener {

    private final PacketInjector injector = new PacketInjector();

    public PacketInjectorListener() {
	for (Player one : Bukkit.getOnlinePlayers())
	    injector.addPlayer(one);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
	injector.addPlayer(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
	injector.removePlayer(event.getPlayer());
	// Entries that no destroy packet removed would otherwise outlive the player in the shared map.
	PacketHandler.fakeEntities.values().removeIf(f -> f.getPlayer() != null && f.getPlayer().getUniqueId().equals(event.getPlayer().getUniqueId()));
    }
}
