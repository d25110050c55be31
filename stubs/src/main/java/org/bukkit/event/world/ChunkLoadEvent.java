// Stand-in for the Bukkit API (org.bukkit.event.world.ChunkLoadEvent): a world loaded a chunk; fired by CraftWorld.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.HandlerList;

public class ChunkLoadEvent extends ChunkEvent {
    private static final HandlerList handlers = new HandlerList();
    private final boolean newChunk;

    public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
	super(chunk);
	this.newChunk = newChunk;
    }

    public boolean isNewChunk() {
	return newChunk;
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }
}
