/*
 * Feeds chunks to WorldManager.addChunk: each chunk as it loads, and the destination chunk
 * whenever a player's move crosses a chunk boundary.
 */
package com.Quarilor.CMI.Modules.Worlds;

import com.Quarilor.CMI.CMI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.world.ChunkLoadEvent;

public class CMIWorldListener implements Listener {

    private CMI plugin;

    public CMIWorldListener(CMI plugin) {
	this.plugin = plugin;
    }

    @EventHandler
    public void ChunkLoadEvent(ChunkLoadEvent event) {
	WorldManager.addChunk(event.getChunk());
    }

    @EventHandler
    public void PlayerMoveEvent(PlayerMoveEvent event) {

	Player p = event.getPlayer();

	// Moves inside one chunk are skipped, so addChunk runs only on a chunk change.
	if (!event.getFrom().getChunk().equals(event.getTo().getChunk())) {
	    WorldManager.addChunk(event.getTo().getChunk());
	}

    }
}
